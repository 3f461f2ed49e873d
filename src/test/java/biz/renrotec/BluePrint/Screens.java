package biz.renrotec.BluePrint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the tests share: the shadow printers, and reading the screens as a user sees them. */
final class Screens {
    static final String PLACEHOLDER = BluePrint.LBL_STATUS_NO_PRINTER;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Bluetooth on, permissions granted, these printers paired. */
    static BluetoothDevice[] pair(String... names) {
        grantBluetooth();
        BluetoothDevice[] devices = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            devices[i] = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02d", i));
            shadowOf(devices[i]).setName(names[i]);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
        return devices;
    }

    /** The one socket that the shadow devices hand out. */
    static ShadowBluetoothSocket socket(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        return shadowOf(socket);
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** The text of the snackbars that the main screen shows. */
    static String snackbars(Activity activity) {
        StringBuilder text = new StringBuilder();
        ViewGroup layout = activity.findViewById(R.id.mainCoordLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView t = layout.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (t != null) text.append(t.getText()).append('\n');
        }
        return text.toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog; the dialog hands the tap on through the main looper. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return text(dialog.findViewById(androidx.appcompat.R.id.alertTitle));
    }

    static String message(AlertDialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void pick(AlertDialog chooser, String name) {
        ListView list = chooser.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
    }

    /** Taps Connect on a screen with no saved printer and picks the printer from the chooser. */
    static void connect(BluePrint screen, String name) throws InterruptedException {
        screen.findViewById(R.id.button_print).performClick();
        pick(dialog(), name);
        waitFor("Print", () -> text(screen.findViewById(R.id.button_print)).equals("Print"));
    }

    /** The printer goes away: the thread that fed the socket ends. */
    static void printerGoesAway(ShadowBluetoothSocket socket) throws InterruptedException {
        Thread printer = new Thread(() -> {
            try {
                socket.getInputStreamFeeder().write('!');
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        printer.start();
        printer.join();
    }

    /** What the app has written to the printer so far. */
    static String printed(ShadowBluetoothSocket socket) throws IOException {
        InputStream sink = socket.getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sink.available() > 0) bytes.write(sink.read());
        return bytes.toString("UTF-8");
    }
}
