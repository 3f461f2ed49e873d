/*
 * Robolectric tests of the main BluePrint screen, driven as a user would. They cover first launch
 * and an already existing blueprint.txt, the Help and Log screens reached from it, and the dialogs
 * for Bluetooth permissions and for Bluetooth being off. Each test launches a fresh BluePrint and
 * reads its views, dialogs, snackbars and the UserDefaults preferences through the Screens
 * helpers. Permission results and activity results are handed back by hand, since no real system
 * screen answers.
 */
package biz.renrotec.BluePrint;

import static biz.renrotec.BluePrint.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The main screen, its Help and Log screens, and the checks before Bluetooth is used. */
@RunWith(RobolectricTestRunner.class)
public class BluePrintTest {

    /**
     * setup() runs create, start and resume, so whatever BluePrint does on launch, such as writing
     * the sample file, has already happened when this returns.
     */
    private BluePrint launch() {
        return Robolectric.buildActivity(BluePrint.class).setup().get();
    }

    // Launch

    @Test
    public void firstLaunchWritesAndShowsTheSample() throws Exception {
        BluePrint screen = launch();
        String sample = new String(Files.readAllBytes(new File(screen.getFilesDir(), "blueprint.txt").toPath()));
        // The file only has to start with the first two sample lines. The text view must hold
        // exactly three lines, each ending in CRLF.
        assertTrue(sample.startsWith("! U1 setvar \"device.languages\" \"line_print\"\r\n! U1 LMARGIN 50\r\n"));
        assertEquals("! U1 setvar \"device.languages\" \"line_print\"\r\n! U1 LMARGIN 50\r\n"
                + "CPCL sample BluePrint file for Zebra.\r\n", text(screen.findViewById(R.id.out_print_text)));
        assertEquals("1.00.149 (" + Build.VERSION.SDK_INT + ")", text(screen.findViewById(R.id.lblVersion)));
        // With fresh preferences, launch saves the placeholder status label as the printer name.
        assertEquals(PLACEHOLDER, prefs().getString("keyPrinterName", null));
    }

    @Test
    public void existingFileIsShownNotOverwritten() throws Exception {
        // buildActivity without setup only creates the activity object, which gives its files dir
        // without running onCreate. That way the file exists before BluePrint first loads.
        File file = new File(Robolectric.buildActivity(BluePrint.class).get().getFilesDir(), "blueprint.txt");
        Files.write(file.toPath(), "A\nB\n".getBytes(StandardCharsets.UTF_8));
        BluePrint screen = launch();
        // Example: the file holds A\nB\n. The screen shows A\r\nB, with LF turned into CRLF and
        // the last line break dropped. The file itself keeps its LF bytes.
        assertEquals("A\r\nB", text(screen.findViewById(R.id.out_print_text)));
        assertEquals("A\nB\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void tappingStatusShowsHowToConnect() throws Exception {
        prefs().edit().putString("keyPrinterName", PLACEHOLDER).commit();
        BluePrint screen = launch();
        screen.findViewById(R.id.lblStatus).performClick();
        // The snackbar may be posted to the main looper, and waitFor runs the looper until it
        // appears.
        waitFor("hint", () -> snackbars(screen).contains("Tap the Connect button to connect to a printer."));
    }

    // Help and Log

    @Test
    public void helpOpensLogAndUpArrowsClose() {
        BluePrint screen = launch();
        screen.findViewById(R.id.button_help).performClick();
        // Help is started for a result, so its intent is taken from the shadow's queue and built
        // into a BluePrintHelp by hand. Robolectric does not start it by itself.
        Intent toHelp = shadowOf(screen).getNextStartedActivityForResult().intent;
        BluePrintHelp help = Robolectric.buildActivity(BluePrintHelp.class, toHelp).setup().get();
        assertTrue(text(help.findViewById(R.id.help_text)).contains("For developers"));
        assertEquals("1.00.149 (" + Build.VERSION.SDK_INT + ")", text(help.findViewById(R.id.lblVersion)));

        help.findViewById(R.id.button_log).performClick();
        Intent toLog = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(BluePrintLog.class.getName(), toLog.getComponent().getClassName());
        BluePrintLog log = Robolectric.buildActivity(BluePrintLog.class, toLog).setup().get();

        // android.R.id.home is the action bar's up arrow, and each screen must finish itself when
        // it is tapped.
        shadowOf(log).clickMenuItem(android.R.id.home);
        assertTrue(log.isFinishing());
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void logShowsCopiesAndClearsTheEventLog() {
        launch();
        String stored = prefs().getString("keyPrinterEventLog", "");
        // Launch alone adds the file-loaded entry to the event log kept under keyPrinterEventLog.
        assertTrue(stored.contains("Text file loaded and displayed in TextView"));
        BluePrintLog log = Robolectric.buildActivity(BluePrintLog.class).setup().get();
        String shown = text(log.findViewById(R.id.log_text));
        // The Log screen wraps the stored log, unchanged, between a versioned header and start and
        // end markers. Copy must put exactly this text on the clipboard.
        assertEquals("BluePrint Activity Log v1.00.149 (" + Build.VERSION.SDK_INT + ")\n\n******* Log start **********\n"
                + stored + "******* Log end **********\n", shown);

        log.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        log.findViewById(R.id.button_clear).performClick();
        // Clear leaves the key holding an empty string rather than removing it, and closes the Log
        // screen.
        assertEquals("", prefs().getString("keyPrinterEventLog", null));
        assertTrue(log.isFinishing());
    }

    // The checks before Bluetooth is used

    private AlertDialog permissionsRequested(BluePrint screen) throws Exception {
        // With permissions not granted, Print first shows an explaining dialog. Only its positive
        // button issues the request: BLUETOOTH_SCAN, then BLUETOOTH_CONNECT, under
        // PERMISSIONS_BLUETOOTH1. The latest dialog after the tap is returned so callers can tell
        // a new one from it.
        screen.findViewById(R.id.button_print).performClick();
        waitFor("Permissions dialog", () -> dialog() != null && title(dialog()).equals("Permissions"));
        assertEquals("This app requires the 'Nearby devices' permissions. If you choose 'Don't allow' in the "
                + "permissions request, the app will close.", message(dialog()));
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(BluePrint.PERMISSIONS_BLUETOOTH1, request.requestCode);
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[1]);
        return dialog();
    }

    @Test
    public void deniedPermissionShowsWhereToAllowIt() throws Exception {
        BluePrint screen = launch();
        AlertDialog asked = permissionsRequested(screen);
        // No system prompt answers in Robolectric, so the denial is delivered by calling
        // onRequestPermissionsResult directly. The app must then open a different dialog from the
        // one it had.
        screen.onRequestPermissionsResult(BluePrint.PERMISSIONS_BLUETOOTH1,
                new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialog() != asked);
        assertEquals("'Nearby devices' permission denied", title(dialog()));
    }

    @Test
    public void grantedPermissionAsksToTryAgain() throws Exception {
        BluePrint screen = launch();
        permissionsRequested(screen);
        // Granting in the shadow first makes later permission checks in the app agree with the
        // GRANTED results passed in.
        grantBluetooth();
        screen.onRequestPermissionsResult(BluePrint.PERMISSIONS_BLUETOOTH1,
                new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("snackbar", () -> snackbars(screen).contains("Permission granted. Please try again."));
    }

    @Test
    public void refusingToEnableBluetoothShowsWhy() throws Exception {
        grantBluetooth();
        // Permissions are granted but the adapter is off, so Print asks the system to enable
        // Bluetooth. RESULT_CANCELED then plays the user refusing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluePrint screen = launch();
        screen.findViewById(R.id.button_print).performClick();
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(screen).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth not enabled", title(dialog()));
        assertEquals(screen.getString(R.string.bt_not_enabled), message(dialog()));
    }
}
