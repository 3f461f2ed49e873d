/*
 * Keeps one Serial Port Profile link to a printer. The blocking connect and the read loop run on
 * their own threads, and each state change and event is reported as a Message to the handler
 * passed in. connect() cancels any earlier threads and starts a ConnectThread. On success that
 * thread calls connected(), which starts a ConnectedThread to read replies, while write() sends
 * bytes through that thread's socket from the caller's thread. mState, mConnectThread and
 * mConnectedThread are shared with the worker threads, so they are changed only under the helper's
 * lock.
 */
package biz.renrotec.BluePrint;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to a Bluetooth printer over the Serial Port Profile, writes to it and reads its
 * replies. Every change of state and every event goes to the handler given by BluePrint.
 */
public class BluetoothHelper {

    private static final String TAG = "BluetoothHelper";

    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;         // not started, or the connection ended
    public static final int STATE_READY = 1;        // started, not connected
    public static final int STATE_CONNECTING = 2;   // a connect is under way
    public static final int STATE_CONNECTED = 3;    // connected to a printer

    private final Handler mHandler;
    /**
     * Worker threads change this through connected() and failed(), so it is read and written only
     * while holding the helper's lock.
     */
    private int mState = STATE_NONE;
    private boolean mStarted = false;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothHelper(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Every caller already holds the lock, so the messages reach the handler in the same order as
     * the state changes. The handler gets MESSAGE_STATE_CHANGE with the new state in arg1 and -1
     * in arg2.
     */
    private synchronized void setState(int state) {
        Log.i(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(BluePrint.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    // Makes the helper ready to connect
    public synchronized void start() {
        mStarted = true;
        setState(STATE_READY);
    }

    // Connects to the device off the main thread
    public synchronized void connect(BluetoothDevice device) {
        // Closing the socket of any earlier thread first means only one thread is current at a
        // time. A thread cancelled here is no longer current, so it neither connects nor reports a
        // failure.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    // Writes to the printer; does nothing when not connected
    public void write(byte[] out) {
        // The thread is fetched under the lock, but the slow socket write runs outside it. mState
        // is CONNECTED only after connected() has set mConnectedThread, so the reference is
        // non-null here.
        ConnectedThread connected;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            connected = mConnectedThread;
        }
        connected.write(out);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Runs only with the lock held. Closing a socket makes a blocked connect or read throw, so the
     * thread ends. Nulling the fields makes failed() ignore that thread.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Called from the ConnectThread while it holds the lock and is still current. The device name
     * is sent before STATE_CONNECTED, so the handler already has the name when the state arrives.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        send(BluePrint.MESSAGE_DEVICE_NAME, BluePrint.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    // Reports the message and drops to STATE_NONE, unless the thread was cancelled meanwhile
    private synchronized void failed(Thread thread, String message) {
        // Example: connect(A) and then connect(B) cancels A's thread. A's connect throws, but A is
        // no longer current, so B's STATE_CONNECTING stands.
        if (thread != mConnectThread && thread != mConnectedThread) return;
        mConnectThread = null;
        mConnectedThread = null;

        send(BluePrint.MESSAGE_TOAST, BluePrint.TOAST, message);
        setState(STATE_NONE);
    }

    private void send(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            try {
                // This blocks without the lock, so connect(), stop() and write() on other threads
                // are not held up meanwhile.
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                failed(this, "Unable to connect device");
                return;
            }
            // A connect() or stop() that ran while this thread was blocked has already replaced or
            // cleared mConnectThread. In that case the fresh socket is closed instead of kept.
            synchronized (BluetoothHelper.this) {
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                connected(mSocket, mDevice);
            }
        }

        /**
         * mSocket stays null until the socket is created, so an earlier cancel closes nothing. The
         * check after connecting then closes the socket instead.
         */
        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                while (true) {
                    int bytes = in.read(buffer);
                    // A negative count means the stream ended. Throwing sends it down the same
                    // path as a dropped link: the lost-connection message, then STATE_NONE.
                    if (bytes < 0) throw new IOException("end of stream");
                    send(BluePrint.MESSAGE_READ, "Value", new String(buffer, 0, bytes));
                }
            } catch (IOException e) {
                // A cancel from stop() or connect() also lands here, because closing the socket
                // makes read throw. failed() then finds this thread no longer current.
                Log.i(TAG, "connection ended: " + e.getMessage());
                failed(this, "Device connection was lost");
            }
        }

        /**
         * Runs on the caller's thread. After writing and flushing, the handler gets MESSAGE_WRITE
         * with the byte count in arg1 and the array as obj. A failed write is only logged and
         * leaves the state as it is.
         */
        void write(byte[] out) {
            try {
                OutputStream os = mSocket.getOutputStream();
                os.write(out);
                os.flush();
                mHandler.obtainMessage(BluePrint.MESSAGE_WRITE, out.length, -1, out).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
