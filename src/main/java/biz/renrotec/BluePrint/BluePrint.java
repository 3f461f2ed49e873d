/*
 * Runs the single screen that loads the text in the app's internal blueprint.txt, shows it, and
 * sends it as bytes to a paired Bluetooth printer through a BluetoothHelper. A tap on the print
 * button runs preSendBTChecks (adapter, runtime permissions, adapter enabled, helper started) and
 * then sendMessage. sendMessage writes when connected; otherwise it reconnects to the printer name
 * saved in the "UserDefaults" preferences, or offers a chooser of paired devices. Connection
 * progress comes back as messages to the static mHandler, which updates the labels, saves the
 * connected name and sends any print left pending in bNewPrint. Static members reach the activity
 * only through the static myThis, which onCreate, onStart and onResume reassign, and status goes
 * to the persisted event log and to bigToast.
 */
package biz.renrotec.BluePrint;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.splashscreen.SplashScreen;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main application activity for BluePrint: connects to a paired Bluetooth printer and
 * sends the contents of blueprint.txt to it.
 */
public class BluePrint extends AppCompatActivity {

    private static final boolean D = false;   // debugging
    private static final String TAG = "BluePrint";
    private static final String SHARED_PREFERENCES_USER_PREFS = "userPrefs";
    private static final String SHARED_PREFERENCE_NOT_SERVICE_ANYMORE = "NotServiceAnymore";

    // Layout
    private TextView mOutPrintText;           // String that would be sent to printer
    /**
     * Its text doubles as the connection state: mHandler sets it to "Print" on STATE_CONNECTED, to
     * the connecting string while connecting and to "Connect" on STATE_NONE. Several handlers
     * compare it against "Print" or "Connect" to choose what to do.
     */
    private Button mPrintButton;
    /**
     * Shows the saved printer name or LBL_STATUS_NO_PRINTER; the click and long-press handlers
     * compare its text with that placeholder to decide whether a printer is remembered.
     */
    protected TextView mStatus;
    private Button mHelpButton;
    private TextView mVersion;

    /**
     * mHandler, sendFileToBlueToothPrinter and permissionsRequest act on whatever instance was
     * assigned here last, so they need onCreate to have run at least once before they are used.
     */
    protected static BluePrint myThis;          // static reference to the current instance

    private static final int REQUEST_CONNECT_DEVICE = 1;    // Intent request codes
    /**
     * Only this request code is checked in onActivityResult; the result of the enable request
     * decides whether onResume runs again or a not-enabled dialog appears.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Group of handler message info
    public static final String TOAST = "toast";             // Key for a message packaged in a mHandler message
    public static final String DEVICE = "device";           // Key for a device name value passed in a mHandler message
    /**
     * Bundle key from which mHandler reads the name carried by MESSAGE_DEVICE_NAME.
     */
    public static final String DEVICE_NAME = "device_name";  // Same...
    /**
     * Values of msg.what switched on in mHandler; for MESSAGE_STATE_CHANGE the new BluetoothHelper
     * state comes in msg.arg1, and MESSAGE_WRITE is received but ignored.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;       // Handler message types
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * preSendCheckBTPermissions and the permission dialog pass this code, so
     * onRequestPermissionsResult handles the Bluetooth grant or denial in its
     * PERMISSIONS_BLUETOOTH1 branch.
     */
    public static final int PERMISSIONS_BLUETOOTH1 = 748;   // Permissions request code
    public static final int PERMISSIONS_BLUETOOTH2 = 749;   // Permissions request code
    public static final int PERMISSIONS_CAMERA = 747;   // Permissions request code
    static final int myID = 747;

    private Boolean bNewPrint = false;           // a print is pending; send it once connected

    /**
     * Filled from MESSAGE_DEVICE_NAME; STATE_CONNECTED then saves this value as keyPrinterName and
     * shows it in mStatus.
     */
    protected String mConnectedDeviceName = null;   // BT only: Name of the connected device
    /**
     * Copied from mConnectedDeviceTemp on STATE_CONNECTED and cleared by the long-press removal;
     * while it is set and the helper is idle, sendFileToBlueToothPrinter reconnects to it and
     * onBackPressed asks before exiting.
     */
    protected BluetoothDevice mConnectedDevice = null; // BT only
    /**
     * Stays null until preSendCheckBTHelperStarted creates it, so sendMessage and the runnable
     * treat a null helper as no Bluetooth available; a helper found in STATE_NONE is replaced by a
     * new one.
     */
    protected BluetoothHelper mBluetoothHelper = null;          // BT only: Member object for the services
    /**
     * Set when the user picks a device from the chooser or a reconnect to the saved printer
     * starts. STATE_CONNECTED copies it into mConnectedDevice.
     */
    private BluetoothDevice mConnectedDeviceTemp = null;   // BT only: will become mConnectedDevice when connection made; just temporary
    private BluetoothAdapter mBluetoothAdapter = null;  // BT only

    /**
     * Rebuilt on each loadFile call from the lines of blueprint.txt, then shown in mOutPrintText,
     * whose text is what gets sent.
     */
    private StringBuilder fileContents;

    private String sVersionName;

    /**
     * Mirror of the keyZeroGLaunch preference read in onResume; this class only reads it and
     * resets it to false, so each time the preference is set true the print-on-resume path runs
     * once.
     */
    private boolean keyZeroGLaunch = false;

    // printerEvtData is a log of information related to status changes and some calls

    private String printerEvtData = "";

    /**
     * Modification time of blueprint.txt at the last loadFile, used only for the log entry.
     */
    private Date lastModDate;

    /**
     * Used both as the label text and as the stored keyPrinterName value meaning no printer is
     * remembered; sendMessage compares the saved name with it to choose between reconnecting and
     * showing the device chooser.
     */
    public static final String LBL_STATUS_NO_PRINTER = "{no previous printer}";

    boolean mBound = false;

    public BluePrint() {
    }

    /**
     * API levels up to 30 skip the runtime request for BLUETOOTH_SCAN and BLUETOOTH_CONNECT, which
     * the platform treats as runtime permissions only from API 31. The same bound selects the
     * exception message in preSendCheckBTHelperStarted.
     */
    private final int iBPPermsApiNotReqdMax = 30;
    /**
     * Only gates the one-time log line about whether a request will be made; the permission check
     * itself still runs on every print tap.
     */
    private boolean bBPPermsChecked = false;

    private final int iNTPermsApiNotReqdMax = 32;
    private boolean bNTPermsChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen has to be installed before super.onCreate, so this call comes
        // first.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        // Assigned before any dialog is built, since the dialogs below and the static helpers use
        // myThis as their context.
        myThis = this;

        // The screen counts as visible only between onResume and onPause; until then a persistent
        // bigToast also posts a notification.
        activityVisible = false;

        setContentView(R.layout.main);

        // Show version name and SDK level
        mVersion = findViewById(R.id.lblVersion);

        try {
            // versionName from the package manager; a NameNotFoundException leaves the
            // question-mark placeholder instead.
            sVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            sVersionName = "?.??.???";
        }
        // Label shows the version name followed by the running SDK level in parentheses, for
        // example the name then " (33)" on an API 33 device.
        mVersion.setText(sVersionName + " (" + Build.VERSION.SDK_INT + ")");

        // Throughout app, use Shared Preferences to get Data and Settings
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);

        // Get name of previously-connected printer
        String sPrinterName = prefs.getString("keyPrinterName", "");
        Log.i(TAG, "SharedPreferences: sPrinterName: " + sPrinterName);
        // An empty saved name is replaced by the placeholder in the preferences and the label.
        if (sPrinterName.equals("")) {
            Log.i(TAG, "sPrinterName is empty, so setting to default string" );
            sPrinterName = LBL_STATUS_NO_PRINTER;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("keyPrinterName", LBL_STATUS_NO_PRINTER);
            editor.apply();
        }

        // Status display showing the printer name
        mStatus = findViewById(R.id.lblStatus);
        mStatus.setText(sPrinterName);
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the status label only explains. With no remembered printer it points to
                // the Connect button; otherwise it says a long-press on the print button removes
                // the shown printer.
                if (mStatus.getText().equals(LBL_STATUS_NO_PRINTER)) {
                    bigToast(false, "Tap the Connect button to connect to a printer.");
                } else {
                    bigToast(false, "To remove " + mStatus.getText()  + ", long-press the " + mPrintButton.getText() + " button.");
                }
            }
        });

        mOutPrintText = findViewById(R.id.out_print_text);
        // The scanning spinner starts hidden; mHandler shows it only while in STATE_CONNECTING.
        ProgressBar progressBar1 = findViewById(R.id.spinnerScanning);
        progressBar1.setVisibility(View.INVISIBLE);

        // Set up Help button to launch help
        mHelpButton = findViewById(R.id.button_help);
        mHelpButton.setTypeface(null, Typeface.ITALIC);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serverIntent = new Intent(getApplicationContext(), BluePrintHelp.class);
                // Request code 0 is not handled in onActivityResult, so the help screen's result
                // is ignored.
                startActivityForResult(serverIntent, 0);
            }
        });

        // Initialize the button to perform Print/Connect.
        mPrintButton = findViewById(R.id.button_print);
        mPrintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    eventLog("BluePrint Tapped " + mPrintButton.getText() + " button");
                    // Cleared so that a connection started by this tap does not auto-send when
                    // STATE_CONNECTED arrives; a tap that finds the printer already connected
                    // sends directly in sendMessage.
                    bNewPrint = false;

                    // Any failed check has already started its own dialog, enable request or
                    // permission request, so the tap stops here and the user taps again
                    // afterwards.
                    if (!preSendBTChecks()) return;

                    // Sends the text currently shown, which is the file contents as of the last
                    // loadFile, not a fresh read.
                    String sendString = ((TextView) findViewById(R.id.out_print_text)).getText().toString();
                    sendMessage(sendString);

                    // A "Print" label means the printer was connected when tapped, so sendMessage
                    // wrote the shown text; with "Connect" it only started a connection or the
                    // chooser, and no warning is shown.
                    if (mPrintButton.getText().equals("Print")) {
                        bigToast(false, "Print sent, " +
                                "but the data may be stale. " +
                                "It's better to print from your app." );
                    }
                }
        });

        // Long-press removes the saved printer
        mPrintButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Message text depends on whether a printer is remembered; with one, it names the
                // printer and adds the connection-drop warning when the button shows "Print".
                String sBodyMsg = "";
                if (mStatus.getText().equals(LBL_STATUS_NO_PRINTER)) {
                    sBodyMsg = String.format("When connected, long-pressing here will remove the connected device.");
                } else {
                    sBodyMsg = String.format("Long-pressing the %s" +
                            " button allows you to remove this device so you can connect to a different printer. Are you sure you want to remove previously-connected device " +
                            "%s?%s", mPrintButton.getText(), mStatus.getText(), ((mPrintButton.getText().equals("Print")) ? " This will also drop your current Bluetooth connection." : ""));
                }
                eventLog(sBodyMsg);
                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                        .setTitle("Remove " + ((mStatus.getText().equals(LBL_STATUS_NO_PRINTER)) ? "device" : mStatus.getText()) + "?")
                        .setMessage(sBodyMsg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                eventLog("Yes button tapped");
                                mConnectedDevice = null;    // will be loaded asynchronously in mHandler when connect is established
                                // A null helper means Bluetooth was never started here, so there
                                // is nothing to stop.
                                if (!(mBluetoothHelper == null)) stopBluetooth();   // BluetoothHelper object already existed
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The placeholder goes to both the preferences and the label, so
                                // the next Connect tap opens the device chooser instead of
                                // reconnecting to the removed name.
                                editor.putString("keyPrinterName", LBL_STATUS_NO_PRINTER);
                                editor.apply();
                                mStatus.setText(LBL_STATUS_NO_PRINTER);
                                mPrintButton.setText("Connect");
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                eventLog("Cancel button tapped");
                            }
                        });
                aadlg.show();

                return true;
            }
        });

        // Create a sample blueprint.txt in internal storage if there is none
        File file = new File(this.getFilesDir(), "blueprint.txt");
        try {
            // The sample is written only when the file is absent, so a file already placed in
            // getFilesDir is never overwritten here.
            if (!file.exists()) {
                file.createNewFile();

                OutputStream myOutWriter = new FileOutputStream(file);
                // getBytes uses the platform default charset; the lines end in CRLF, like the text
                // loadFile produces.
                myOutWriter.write(("! U1 setvar \"device.languages\" \"line_print\"\r\n" +
                        "! U1 LMARGIN 50\r\nCPCL sample BluePrint file for Zebra.\r\n\r\n").getBytes());
                myOutWriter.flush();
                myOutWriter.close();
            }
        }
        catch (Exception e) {
            // Any failure here is treated as fatal: the dialog's OK ends the whole task and the
            // process.
            String sBodyMsg = String.format("Fatal error when creating sample 'blueprint.txt' in Internal Storage (getFilesDir). [" + e.getMessage() + "]");
            eventLog(sBodyMsg);
            MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                    .setTitle("BluePrint file create error")
                    .setMessage(sBodyMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            eventLog("Ok button tapped");
                            finishAffinity();
                            System.exit(0);
                        };
                    });
            aadlg.show();
        }

        // loadFile needs mOutPrintText, so it runs only after the views above are looked up.
        loadFile();

        // Notification channel, needed from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every onCreate; bigToast posts to this CHANNEL_ID, so on API 26 and up the
            // channel must exist before any persistent message can become a notification.
            CharSequence name = "Device background activity";
            String description = "BluePrint notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs the four checks in order and stops at the first that fails. The adapter must exist
     * before its enabled state can be read, and on API 31 and up the permissions must be granted
     * before isEnabled and the enable request are used. Each false return means a dialog or system
     * request is already showing; only true lets the caller send or connect.
     */
    private boolean preSendBTChecks() {

        Log.i(TAG, "in preSendBTChecks()");

        if (!preSendCheckBTAdapter()) return false;

        if (!preSendCheckBTPermissions()) return false;

        if (!preSendCheckBTAdapterEnabled()) return false;

        if (!preSendCheckBTHelperStarted()) return false;

        return true;
    }

    private boolean preSendCheckNTPermissions() {

        boolean bRet = true;

        String[] reqPerms;
        String[] permLabels;

        Log.i(TAG, "****** Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= iNTPermsApiNotReqdMax) {
                if (!bNTPermsChecked) eventLog("Build.VERSION.SDK_INT <= " + iNTPermsApiNotReqdMax + ", so NOT doing NT permissions request");
                bNTPermsChecked = true;
        } else {

            if (!bNTPermsChecked) eventLog("Build.VERSION.SDK_INT > " + iNTPermsApiNotReqdMax + ", so WILL do NT permissions request");

            reqPerms = new String[] {Manifest.permission.ACCESS_NOTIFICATION_POLICY};
            permLabels = new String[]{"Post Notifications"};
            if (!permissionsReqd(myThis, reqPerms, permLabels).equals("")) {
                eventLog("Requesting NOTIFICATIONS permission");
                permissionsRequest(myThis, reqPerms, permLabels, PERMISSIONS_BLUETOOTH1, "app", "BluePrint notifications");
                bRet = false;
            } else {
                bNTPermsChecked = true;
            }
        }
        return bRet;
    }

    /**
     * Looks up the default adapter once and keeps it. A null result means the device has no
     * Bluetooth, and since the field then stays null, the dialog is shown again on every tap.
     */
    private boolean preSendCheckBTAdapter() {
        if (mBluetoothAdapter == null) {
            // Get local Bluetooth adapter
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                String sBodyMsg = String.format("Bluetooth is not supported on this device, therefore printing will not work. Please use a device that supports Bluetooth.");
                eventLog(sBodyMsg);
                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                        .setTitle("BluePrint not supported")
                        .setMessage(sBodyMsg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                eventLog("Ok button tapped");
                            };
                        });
                aadlg.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on API 30 and below without asking. Above that it returns true only when
     * permissionsReqd reports nothing missing; otherwise it starts the explanation dialog and
     * permission request and returns false.
     */
    private boolean preSendCheckBTPermissions() {

        boolean bRet = true;

        String[] reqPerms;
        String[] permLabels;

        Log.i(TAG, "****** Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= iBPPermsApiNotReqdMax) {
            if (!bBPPermsChecked) eventLog("Build.VERSION.SDK_INT <= " + iBPPermsApiNotReqdMax + ", so NOT doing BT permissions request");
            bBPPermsChecked = true;
        } else {

            if (!bBPPermsChecked) eventLog("Build.VERSION.SDK_INT > " + iBPPermsApiNotReqdMax + ", so WILL do BT permissions request");

            // Both permissions share the label "Nearby devices", so permissionsReqd lists it once
            // even if both are missing.
            reqPerms = new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            permLabels = new String[]{"Nearby devices", "Nearby devices"};
            if (!permissionsReqd(myThis, reqPerms, permLabels).equals("")) {
                eventLog("Requesting BLUETOOTH permission");
                permissionsRequest(myThis, reqPerms, permLabels, PERMISSIONS_BLUETOOTH1, "app", "printing via Bluetooth");
                // the result arrives in onRequestPermissionsResult()
                bRet = false;
            } else {
                bBPPermsChecked = true;
            }
        }

        return bRet;
    }

    private boolean preSendCheckBTAdapterEnabled() {
        // Needs mBluetoothAdapter, which preSendCheckBTAdapter has set by this point; a disabled
        // adapter triggers the system enable dialog, whose REQUEST_ENABLE_BT result is handled in
        // onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            eventLog("Bluetooth adapter is not enabled, requesting enable");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    /**
     * Makes sure mBluetoothHelper exists and has left STATE_NONE. An existing helper in any other
     * state is accepted as is; a missing or idle one is replaced by a new helper wired to mHandler
     * and then started. It returns true only when the state has moved off STATE_NONE after start.
     * It falls through to false when start leaves it at STATE_NONE, when isStarted already reports
     * true, or when an exception is caught.
     */
    private boolean preSendCheckBTHelperStarted() {

        if (mBluetoothHelper == null || mBluetoothHelper.getState() == BluetoothHelper.STATE_NONE) {
            mBluetoothHelper = new BluetoothHelper(this, mHandler);
        } else {
            if (mBluetoothHelper.getState() != BluetoothHelper.STATE_NONE) {
                return true;
            }
        }
        try {
            if (mBluetoothHelper.getState() == BluetoothHelper.STATE_NONE) {
                if (!mBluetoothHelper.isStarted()) {
                    eventLog("BluePrint: Starting Bluetooth services");
                    mBluetoothHelper.start();
                    if (mBluetoothHelper.getState() != BluetoothHelper.STATE_NONE) {
                        eventLog("BluePrint: Bluetooth services started");
                        return true;
                    } else {
                        String sBodyMsg = String.format("BluePrint: Bluetooth services could not be started. Services state: " + BluetoothHelper.STATE_NONE);
                        eventLog(sBodyMsg);
                        MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                                .setTitle("BluePrint Exception")
                                .setMessage(sBodyMsg)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        eventLog("Ok button tapped");
                                    }
                                });
                        aadlg.show();
                    }
                }
            }
        } catch (Exception e) {
            // On API 30 and below the exception is only shown. Above that, the Bluetooth
            // permissions are checked again: if all are still granted the exception is shown, but
            // if any is now missing the app explains and exits on OK.
            eventLog("onResume(): exception raised: " + e.getMessage());
            if (Build.VERSION.SDK_INT <= iBPPermsApiNotReqdMax) {
                String sBodyMsg = String.format("BluePrint: Exception: " + e.getMessage());
                eventLog(sBodyMsg);
                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                        .setTitle("BluePrint Exception")
                        .setMessage(sBodyMsg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                eventLog("Ok button tapped");
                            }
                        });
                aadlg.show();
            } else {
                String[] reqPerms = new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                String[] permLabels = new String[]{"Nearby devices", "Nearby devices"};
                if (permissionsReqd(myThis, reqPerms, permLabels).equals("")) {
                    String sBodyMsg = String.format("BluePrint Exception: " + e.getMessage());
                    eventLog(sBodyMsg);
                    MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                            .setTitle("BluePrint Exception")
                            .setMessage(sBodyMsg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    eventLog("Ok button tapped");
                                }
                            });
                    aadlg.show();
                } else {
                    String sBodyMsg = String.format("BluePrint must close due to a permissions issue (Had 'Nearby devices' permission, then lost it). In order to continue using BluePrint, you will have to  to allow the the 'Nearby devices' (Bluetooth) permission in Android Settings > Apps > BluePrint > Permissions.");
                    eventLog(sBodyMsg);
                    MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                            .setTitle("BluePrint must close")
                            .setMessage(sBodyMsg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    eventLog("Ok button tapped");
                                    finishAffinity();
                                    System.exit(0);
                                }
                            });
                    aadlg.show();
                }
            }
        }
        return false;
    }

    // Marks a new print, reloads the file and sends it if connected; otherwise reconnects to the last device
    static Runnable sendFileToBlueToothPrinter = new Runnable() {
        // Static so it can be run without holding the activity; it works on myThis. It reloads
        // blueprint.txt and sets bNewPrint before choosing a path. When connected it sends now;
        // when idle with a remembered device it starts a connect whose STATE_CONNECTED message
        // sends the pending print. While already connecting, it only leaves bNewPrint set for that
        // same handler.
        public void run() {
            try {
                BluePrint.myThis.bNewPrint = true;

                BluePrint.myThis.loadFile();
                if (BluePrint.myThis.mBluetoothHelper == null) {
                    BluePrint.myThis.bigToast(false, "From sendFileToBlueToothPrinter: new blueprint.txt file; however - no BlueTooth, so no action taken. You should only get this message on a device with no Bluetooth.");
                } else {
                    if (BluePrint.myThis.mBluetoothHelper.getState() == BluetoothHelper.STATE_CONNECTED) {
                        TextView mOutPrintText = BluePrint.myThis.findViewById(R.id.out_print_text);
                        String sendString = mOutPrintText.getText().toString();
                        BluePrint.myThis.sendMessage(sendString);
                        BluePrint.myThis.bigToast(false, "Print sent via ZeroG.");
                    } else {
                        // A connect starts only from STATE_NONE with a remembered device; in every
                        // other state bNewPrint is simply left set for mHandler.
                        if ((!(BluePrint.myThis.mConnectedDevice == null)) && (BluePrint.myThis.mBluetoothHelper.getState() == BluetoothHelper.STATE_NONE)) {
                            BluePrint.myThis.mBluetoothHelper.connect(BluePrint.myThis.mConnectedDevice);
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions become a persistent bigToast, so they also reach a notification when
                // the screen is hidden.
                BluePrint.myThis.bigToast(true, "An exception occurred sending the print: " + ex.getMessage());
            }
            return;
        }
    };

    @Override
    public synchronized void onRestart() {
        super.onRestart();
        activityVisible = false;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reassigned on each start so the static helpers target this instance.
        myThis = this;

        activityVisible = false;
    }

    @Override
    public synchronized void onResume() {
            super.onResume();
            Log.i(TAG, "+++ in onResume()");

            myThis = this;
            // The only place the screen is marked visible; bigToast skips the background
            // notification while this stays true.
            activityVisible = true;

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);
        // The flag is read and cleared in the preferences before acting, so a later resume, such
        // as one from onActivityResult or a permission grant, does not repeat the print.
        keyZeroGLaunch = prefs.getBoolean("keyZeroGLaunch",false);
        if (keyZeroGLaunch) {
            Log.i(TAG, "keyZeroGLaunch is true, so resetting to false");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("keyZeroGLaunch",false);
            editor.apply();
        }

        // Launched by another app to print: reload the file and connect if not yet connected
        if (keyZeroGLaunch) {
            Log.i(TAG, "in onResume(): flag keyZeroGLaunch is true, print button: " + mPrintButton.getText() + ", status: " + mStatus.getText());
            keyZeroGLaunch = false;
            loadFile(); // just make sure it is updated
            // Only the "Connect" state acts here; when the button already shows "Print", this path
            // just reloads the file. With no remembered printer the user is told to connect first.
            // Otherwise the checks run and sendMessage starts a reconnect, and bNewPrint makes
            // STATE_CONNECTED send the text.
            if (mPrintButton.getText().equals("Connect")) {
                if (mStatus.getText().equals(LBL_STATUS_NO_PRINTER)) {
                    bigToast(false, "Please connect to a printer, go back to your app, and try again.");
                } else {
                    // If a check fails, nothing is sent and bNewPrint stays unset for this launch.
                    if (preSendBTChecks()) {
                        bNewPrint = true;
                        String sendString = ((TextView) findViewById(R.id.out_print_text)).getText().toString();
                        sendMessage(sendString);
                    }
                }
            }
        }
    }

    /**
     * Reads internal blueprint.txt into fileContents and the text view; any IOException, including
     * FileNotFoundException for a missing file, ends the app.
     */
    public void loadFile() {

        File file = new File(this.getFilesDir(), "blueprint.txt");

        // File.lastModified returns 0 for a missing file, so the logged date would then be the
        // epoch.
        lastModDate = new Date(file.lastModified());
        myThis.eventLog("BluePrint: Loading text file dated " + lastModDate.toLocaleString());

        fileContents = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = null;
            // lines are joined with CRLF
            boolean firstline = true;
            // readLine strips each line ending, so the text is rebuilt with CRLF between lines and
            // none after the last: a file holding A and B, each ended by LF, becomes A CRLF B.
            while ((line = reader.readLine()) != null)
            {
                if(firstline) {
                    firstline = false;
                } else {
                    fileContents.append("\r\n");
                }
                fileContents.append(line);
            }
            mOutPrintText.setText(fileContents);

            eventLog("BluePrint: Text file loaded and displayed in TextView");
        }
        catch (IOException e) {
            bigToast(false, "BluePrint: Fatal error trying to load 'blueprint.txt' from Internal Storage (getFilesDir).");
            // A load failure ends every activity of the task and the process; there is no retry.
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Shows the message in a snackbar and, if persistent and the activity is not visible,
     * also as a background notification
     * @param persistent also post a notification when the activity is not visible
     * @param message the message to show
     */
    void bigToast(boolean persistent, String message) {

        // Every message is logged first, whether or not it ends up in a notification.
        eventLog("BluePrint: notification: " + message);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(myThis);
        // The snackbar always shows; the hint about disabled notifications is appended only for
        // persistent messages, the ones that would otherwise have become a notification.
        Snackbar sb = Snackbar.make(findViewById(R.id.mainCoordLayout), message +
                ((!notificationManager.areNotificationsEnabled() && persistent) ?
                        (" (Background notifications are not enabled, see Help.)") :
                        ""), Snackbar.LENGTH_LONG);
        sb.show();

        if (!notificationManager.areNotificationsEnabled()) {
            eventLog("BluePrint: Background notifications are not enabled, see BluePrint Help to enable.");
        } else {
            // A notification is posted only when notifications are enabled, the message is
            // persistent and the screen is not between onResume and onPause.
            if (persistent && !BluePrint.activityVisible) {

                Intent notificationIntent = new Intent(this, BluePrint.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // PendingIntents need a mutability flag from API 31; tapping the notification
                // reopens BluePrint, with FLAG_ACTIVITY_NEW_TASK since the intent is fired from
                // outside any activity.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notification =
                        new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setChannelId(CHANNEL_ID)
                                .setTimeoutAfter(3600000)        // stays up for an hour
                                .setSmallIcon(R.drawable.ic_notify_blueprint5)
                                .setContentText(message)
                                .setTicker(message)
                                .setContentIntent(pendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_MAX);
                // Each call takes a fresh id from NotificationID, so earlier notifications remain
                // instead of being replaced.
                notificationManager.notify(NotificationID.getID(), notification.build());
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        // activityVisible is cleared in every lifecycle step except onResume.
        activityVisible = false;
    }

@Override
    public void onStop() {
        super.onStop();
        activityVisible = false;
    }

    /*
     * Overridden to confirm exits that would drop the connection or the last connected device
     */
    @Override
    public void onBackPressed() {

        Log.i(TAG, "--- ON BACK PRESSED ---");

        // An exit is confirmed only when leaving would lose something: an open connection, or a
        // remembered device while the helper is idle. Any other case, including a null helper,
        // falls back to the default back behaviour.
        Boolean bReallyExit = false;

        String sOptionMsg = "";

        if (!(myThis.mBluetoothHelper == null)) {
            if (mBluetoothHelper.getState() == BluetoothHelper.STATE_CONNECTED) {
                bReallyExit = true;
                sOptionMsg = "Do you really want to break the Bluetooth connection and exit?";
            } else if (!(mConnectedDevice == null) && (mBluetoothHelper.getState() == BluetoothHelper.STATE_NONE)) {
                bReallyExit = true;
                sOptionMsg = "Do you really want to lose the last connected device info and exit?";
            }
        }

        if (bReallyExit) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                    .setTitle("Drop connection?")
                    .setMessage(sOptionMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            eventLog("Ok button tapped");
                            // OK ends the task and the process outright, which also drops the
                            // Bluetooth connection.
                            finishAffinity();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                            // Declining keeps the app and its connection running.
                            bigToast(false, "Leave BluePrint running, and tap the Recents or Home button to go to your app.");
                        }
                    });
            builder.show();

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops the helper's connection when the activity is destroyed; a null helper means
        // nothing was started.
        if (!(mBluetoothHelper == null)) stopBluetooth();

        activityVisible = false;
    }

    /**
     * Callers check mBluetoothHelper for null first; this method assumes it is set.
     */
    private void stopBluetooth() {
        eventLog("Stopping BluetoothHelper...");
        // Stop the Bluetooth services
        mBluetoothHelper.stop();
        eventLog("BluetoothHelper stopped");
    }

    /**
     * Static, so it reflects the lifecycle of whichever instance changed it last; bigToast reads
     * it to decide on background notifications.
     */
    private static boolean activityVisible;

    /**
     * Sends the data to the printer when connected; otherwise connects to the saved printer,
     * or lets the user choose one of the paired devices
     *
     * @param sData The data to send
     */
    private void sendMessage(String sData) {

        // No BluetoothHelper means no Bluetooth
        if (myThis.mBluetoothHelper == null) {
            // A null helper here means preSendBTChecks never got far enough to create one.
            myThis.bigToast(false, "No BlueTooth on this device, cannot Connect or Print.");
            return;
        }

        // Three cases by helper state: connected sends now, connecting does nothing, and any other
        // state starts a connection.
        if (mBluetoothHelper.getState() == BluetoothHelper.STATE_CONNECTED) {

            // Check that there's actually something to send
            if (sData != null && sData.length() > 0) {
                // Get the message bytes and tell the BluetoothHelper to write
                byte[] send = sData.getBytes();
                // Bytes come from getBytes with the platform default charset.
                mBluetoothHelper.write(send);

                // The pending print is done once written, so the flag is cleared.
                bNewPrint = false;

            } else {
                // An empty text is reported as persistent, so it also reaches a notification when
                // the screen is hidden.
                bigToast(true, "Nothing to send! The send string was null or empty." );
                return;
            }
        } else

        // while connecting, nothing is done
        if (mBluetoothHelper.getState() != BluetoothHelper.STATE_CONNECTING) {

            // The saved name decides the branch: the placeholder leads to the chooser, and any
            // other name to a reconnect by that name.
            String sLastPrinter = getApplicationContext().getSharedPreferences("UserDefaults", Context.MODE_PRIVATE).getString("keyPrinterName", "");

            if (!sLastPrinter.equals(LBL_STATUS_NO_PRINTER)) {
                // We have a last printer: find it among the paired devices and connect
                try {

                    BluetoothDevice device = null;

                    // Only bonded devices are searched; no discovery scan takes place here.
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    eventLog("There were " + pairedDevices.size() + " paired device(s) found");

                    // Loop through paired devices
                    for (BluetoothDevice pairedDevice : pairedDevices) {
                        eventLog("Found " + pairedDevice.getName() + " in paired device list" + (sLastPrinter.equals(pairedDevice.getName()) ? ", it matches the saved printer name" : ""));

                        // Devices are matched by exact display name, and the first match in the
                        // set's iteration order wins, so two paired devices with the same name are
                        // not told apart.
                        if (sLastPrinter.equals(pairedDevice.getName())) {
                            device = pairedDevice;
                            break;
                        }
                    }
                    if (device == null) {
                        // The saved printer is no longer paired: tell the user and forget it
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The dialog is posted 100 ms later on the main looper. It reads
                                // the saved name before overwriting it with the placeholder, so
                                // the title still shows the unpaired printer.
                                SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);
                                String sPrinterName = prefs.getString("keyPrinterName", "");
                                String sTitle = sPrinterName + " no longer paired";
                                String sMessage = "Previously connected device \"" + sPrinterName + "\" is no longer paired. To use it, you will have to pair with it again in Android Bluetooth Settings.";
                                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                                        .setTitle(sTitle)
                                        .setMessage(sMessage)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                eventLog("Ok button tapped");
                                            }
                                        });
                                aadlg.show();

                                eventLog("Alert displayed: " + sMessage);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("keyPrinterName", LBL_STATUS_NO_PRINTER);
                                editor.apply();
                                mStatus.setText(LBL_STATUS_NO_PRINTER);
                                mPrintButton.setText("Connect");

                            }
                        }, 100);
                        // No connection is attempted; the next tap finds the placeholder and opens
                        // the chooser.
                        return;
                    }

                    eventLog("Attempting to connect to: " + device.getName() + "...");
                    // mHandler copies this into mConnectedDevice when STATE_CONNECTED is reported.
                    mConnectedDeviceTemp = device;
                    mBluetoothHelper.connect(device);
                } catch (Exception ex) {
                    myThis.bigToast(false, "An exception occurred attempting to connect to a previous printer.");
                }
            } else {
                // No saved printer: let the user choose from the paired devices

                try {
                    List<String> deviceNames = new ArrayList<>();

                    // Get a set of currently paired devices
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    eventLog("Building \"Choose a Bluetooth device:\" dialog, found " + pairedDevices.size() + " paired device(s)");

                    // If there are no paired devices, then produce an informative dialog and exit
                    if (pairedDevices.size() <= 0) {

                        String sMessage = "No paired devices were found. You must first pair a Bluetooth printer in Android Bluetooth Settings in order to Connect.";

                        MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                                .setTitle("No Paired Devices")
                                .setMessage(sMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        myThis.eventLog("OK button tapped");
                                    }
                                });
                        aadlg.show();

                        eventLog("Alert displayed: " + sMessage);

                        return;
                    }

                    // The list shows names only, so the choice is mapped back to a device by name
                    // when tapped.
                    for (BluetoothDevice device : pairedDevices) {
                        deviceNames.add(device.getName());
                        eventLog("Found paired device: " + device.getName());
                    }

                    final CharSequence[] cseq = deviceNames.toArray(new CharSequence[deviceNames.size()]);

                    eventLog("Displaying the choose device dialog");

                    MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                            .setTitle("Choose a Bluetooth device:")
                            .setItems(cseq, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    eventLog("Device chosen: " + cseq[which].toString());

                                    BluetoothDevice choice = null;
                                    // The bonded set is read again at tap time, and the first
                                    // device whose name equals the chosen label is used; the
                                    // pending print is dropped for a device picked here.
                                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                    for (BluetoothDevice device : pairedDevices)
                                    {
                                        if (cseq[which].toString().equals(device.getName())) {
                                            choice = device;
                                            bNewPrint = false;
                                            break;
                                        }
                                    }

                                    // The choice becomes the temporary device that STATE_CONNECTED
                                    // promotes to mConnectedDevice.
                                    mConnectedDeviceTemp = choice;
                                    mBluetoothHelper.connect(choice);
                                }
                            });
                    aadlg.show();

                } catch (Exception ex) {
                    myThis.bigToast(false, "An exception occurred displaying the paired device list.");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult " + resultCode);
        // Only the enable-Bluetooth result is handled. On success onResume runs again, which acts
        // only on keyZeroGLaunch, so a normal print needs another tap.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                eventLog("Bluetooth adapter enabled by user");
                onResume();
            } else {
                eventLog("Bluetooth adapter NOT enabled by user");
                String sMessage = getString(R.string.bt_not_enabled);
                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                        .setTitle("Bluetooth not enabled")
                        .setMessage(sMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myThis.eventLog("OK button tapped");
                            }
                        });
                aadlg.show();
                eventLog("Alert displayed: " + sMessage);
            }
        }
    }

    /**
     * Explains the missing permissions in a dialog, then requests them
     */
    public static void permissionsRequest(Context context, String[] permissions, String[] permLabels, int requestCode,
            String sWhat, String sPurpose) {
        // Nothing is shown when every permission is already granted.
        String sMissing = permissionsReqd(context, permissions, permLabels);
        if (sMissing.equals("")) {
            myThis.eventLog("All required permission(s) are GRANTED");
        } else {
            // The plural follows the number of permissions, not labels: the two Bluetooth
            // permissions with one shared label read as "requires the 'Nearby devices'
            // permissions".
            String sMessage = String.format("This " + sWhat + " requires the '" + sMissing + "' permission"
                    + (permissions.length > 1 ? "s" : "")
                    + ". If you choose 'Don't allow' in the permissions request, the app will close.");
            myThis.eventLog("permissionsRequest(): " + sMessage);
            // The dialog is posted 100 ms later on the main looper and built on myThis. The system
            // request starts only when the user taps OK, and its outcome arrives in
            // onRequestPermissionsResult with the given requestCode.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(myThis, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                            .setTitle("Permissions")
                            .setMessage(sMessage)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(myThis, permissions, requestCode);
                                }
                            });
                    aadlg.show();
                }
            }, 100);
        }
    }

    /**
     * Returns the labels of the permissions not yet granted, joined with " and ", or "" if all are granted
     */
    public static String permissionsReqd(Context context, String[] permissions, String[] permLabels) {
        String sMissing = "";
        // A null context or null permissions array yields "", meaning nothing missing. permLabels
        // must have at least as many entries as permissions, since both are indexed in step.
        if (context != null && permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                String sPermission = permissions[i];
                Log.i(TAG, "Checking for permission: " + sPermission + " (" + permLabels[i] + ")");
                // A label is added only once. With both Bluetooth permissions missing and both
                // labelled "Nearby devices", the result is "Nearby devices", not the label twice.
                // Two distinct missing labels give "A and B". The contains test is a substring
                // match on the labels joined so far.
                if (ActivityCompat.checkSelfPermission(context, sPermission) != PackageManager.PERMISSION_GRANTED
                        && !sMissing.contains(permLabels[i])) {
                    sMissing = sMissing + (sMissing.equals("") ? "" : " and ") + permLabels[i];
                }
            }
        }
        return sMissing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult(): requestCode:" + requestCode);
        // Only the first grant result is examined, which for the Bluetooth request is the one for
        // BLUETOOTH_SCAN, the first permission asked for.
        if (requestCode == PERMISSIONS_BLUETOOTH1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                eventLog("BLUETOOTH permission IS granted in PERMISSIONS_BLUETOOTH1");
                bigToast(false, "Permission granted. Please try again.");
                bBPPermsChecked = true;
                // Marks the check as done for logging and reruns onResume; the print itself waits
                // for the next tap, as the toast says.
                onResume();
            } else {
                eventLog("BLUETOOTH permission NOT granted in PERMISSIONS_BLUETOOTH1, feature not available");
                String sBodyMsg = String.format("This permission was denied. To allow the permission manually, go to Android Settings > Apps > BluePrint > Permissions and allow 'Nearby devices'.");
                eventLog(sBodyMsg);
                MaterialAlertDialogBuilder aadlg = new MaterialAlertDialogBuilder(this, R.style.Theme_BluePrint_MaterialComponents_MaterialAlertDialog)
                        .setTitle("'Nearby devices' permission denied")
                        .setMessage(sBodyMsg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                eventLog("Ok button tapped");
                            }
                        });
                aadlg.show();
            }
        } else if (requestCode == PERMISSIONS_BLUETOOTH2) {
            // Results under this code are only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                eventLog("BLUETOOTH permission IS granted in PERMISSIONS_BLUETOOTH2");
            } else {
                eventLog("BLUETOOTH permission NOT granted in PERMISSIONS_BLUETOOTH2, feature not available");
            }
        }
    }

    private void showToast(String message) {
        eventLog("Toast: " + message);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The Handler that gets information back from the BluetoothHelper
     */
    private static final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The preferences hold keyPrinterName, which STATE_CONNECTED writes and STATE_NONE
            // reads back for the label.
            SharedPreferences prefs = myThis.getSharedPreferences("UserDefaults", MODE_PRIVATE);

            // Every UI change here goes through myThis, so messages update whichever instance was
            // assigned most recently.
            ProgressBar spinner = myThis.findViewById(R.id.spinnerScanning);
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothHelper.STATE_CONNECTED:
                            myThis.eventLog("Received STATE_CONNECTED");
                            spinner.setVisibility(View.INVISIBLE);

                            // mConnectedDeviceTemp is the device picked or reconnected to by name.
                            myThis.mConnectedDevice = myThis.mConnectedDeviceTemp;

                            // Stores whatever mConnectedDeviceName holds at this moment, the value
                            // from the latest MESSAGE_DEVICE_NAME; this is the name sendMessage
                            // later uses to reconnect.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("keyPrinterName", myThis.mConnectedDeviceName);
                            editor.apply();

                            myThis.mStatus.setText(myThis.mConnectedDeviceName);
                            myThis.mPrintButton.setText("Print");
                            myThis.mHelpButton.setEnabled(true);
                            myThis.mPrintButton.setEnabled(true);


                            // A pending print from the runnable or from the relaunch path in
                            // onResume is sent as soon as the link is up. The task then moves to
                            // the background, so whatever was behind it comes back to the front.
                            if (myThis.bNewPrint) {
                                myThis.bNewPrint = false;
                                // Tell the BluetoothHelper to send
                                String sendString = ((TextView) myThis.findViewById(R.id.out_print_text)).getText().toString();
                                myThis.sendMessage(sendString);

                                myThis.moveTaskToBack(true);
                            }
                            break;
                        // Both buttons are disabled while connecting, so no second tap can start
                        // another connect meanwhile.
                        case BluetoothHelper.STATE_CONNECTING:
                            myThis.eventLog("Received STATE_CONNECTING");
                            spinner.setVisibility(View.VISIBLE);
                            myThis.mPrintButton.setText(R.string.title_connecting);
                            myThis.mHelpButton.setEnabled(false);
                            myThis.mPrintButton.setEnabled(false);
                            break;
                        case BluetoothHelper.STATE_NONE:
                            myThis.eventLog("Received STATE_NONE");
                            spinner.setVisibility(View.INVISIBLE);
                            // On a dropped or failed connection the label falls back to the saved
                            // name, or to the placeholder if none is saved, and the button returns
                            // to "Connect".
                            String sPrinterName = prefs.getString("keyPrinterName", "");
                            myThis.mStatus.setText(sPrinterName);
                            myThis.mPrintButton.setText("Connect");
                            myThis.mHelpButton.setEnabled(true);
                            myThis.mPrintButton.setEnabled(true);

                    }           // mHandler switch
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    // Printer replies come in the bundle under "Value" and are only logged.
                    Log.i(TAG, "in mHandler>handleMessage()>MESSAGE_READ: " + msg.getData().getString("Value"));
                    myThis.eventLog("Device response: " + msg.getData().getString("Value"));
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    myThis.mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

                    // The "Connected to" message is suppressed while a print is pending.
                    if (!myThis.bNewPrint) myThis.bigToast(false, "Connected to " + myThis.mConnectedDeviceName);
                    break;
                case MESSAGE_TOAST:
                    // Helper-reported messages are persistent, so they also become notifications
                    // when the screen is hidden.
                    myThis.bigToast(true, msg.getData().getString(TOAST));
                    break;
            }
        }
    };

    // Appends to the event log, keeps its last 10000 characters and saves it to the preferences
    protected void eventLog(String sEntry) {
        Log.i(TAG, "Logged: " + sEntry);

        // The in-memory log starts empty for each instance and is never read back from the
        // preferences, so the first entry of a new instance replaces the stored log.
        printerEvtData += (sEntry + "\n");
        // Only the newest 10000 characters are kept: a 9995-character log plus a 10-character
        // entry is 10005, so substring(5) drops the five oldest characters, possibly mid-line.
        if (printerEvtData.length() > 10000) {
            printerEvtData = printerEvtData.substring(printerEvtData.length() - 10000);
        }
        // The whole log is written back on every entry; apply saves asynchronously, so the call
        // does not block the UI thread.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keyPrinterEventLog", printerEvtData);
        editor.apply();
    }

    protected void eventLogClear() {

        // Empties both the in-memory log and its stored copy.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        printerEvtData = "";
        editor.putString("keyPrinterEventLog", "");
        editor.apply();
    }

    /**
     * maintain a collection of notification IDs so that they don't clobber one another
     */
    private static class NotificationID {
        /**
         * Starts at 10000, and incrementAndGet returns the new value, so the first id is 10001;
         * the atomic counter gives distinct ids even when called from several threads.
         */
        private final static AtomicInteger c = new AtomicInteger(10000);
        public static int getID() {
            return c.incrementAndGet();
        }
    }

    // notification channel id
    private final static String CHANNEL_ID = "BPNOTIFIES";

}
