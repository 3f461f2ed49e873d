/*
 * Robolectric tests of connecting BluePrint to shadow paired printers through BluetoothHelper, and
 * of how the main screen follows the connection. They cover the chooser, reconnecting by saved
 * name, printing, printer replies, lost connections and leaving a printer. The button text shows
 * the helper's state: Print while connected, Connect otherwise. The helper's threads run off the
 * main looper, so tests use waitFor, which runs the looper and sleeps until the screen has
 * changed.
 */
package biz.renrotec.BluePrint;

import static biz.renrotec.BluePrint.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.OutputStream;
import java.util.UUID;

/** Connecting to a paired printer, printing, and what the screen does as the connection changes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    /**
     * The name is committed before the activity is built, so BluePrint already sees it on launch.
     * PLACEHOLDER means no printer is saved.
     */
    private BluePrint launch(String savedPrinter) {
        prefs().edit().putString("keyPrinterName", savedPrinter).commit();
        return Robolectric.buildActivity(BluePrint.class).setup().get();
    }

    private String status(BluePrint screen) {
        return text(screen.findViewById(R.id.lblStatus));
    }

    private String button(BluePrint screen) {
        return text(screen.findViewById(R.id.button_print));
    }

    // Connect and print

    @Test
    public void connectsToThePrinterPickedFromTheChooser() throws Exception {
        pair("PrinterA", "PrinterB");
        BluePrint screen = launch(PLACEHOLDER);
        screen.findViewById(R.id.button_print).performClick();
        assertEquals("Choose a Bluetooth device:", title(dialog()));
        // Two bonded devices give two rows. Picking one connects in the background, and its name
        // then becomes both the status label and the saved printer.
        assertEquals(2, dialog().getListView().getAdapter().getCount());
        pick(dialog(), "PrinterB");
        waitFor("connected", () -> button(screen).equals("Print"));
        assertEquals("PrinterB", status(screen));
        assertEquals("PrinterB", prefs().getString("keyPrinterName", null));
    }

    @Test
    public void printSendsTheLoadedTextWithCrlf() throws Exception {
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        BluePrint screen = launch(PLACEHOLDER);
        connect(screen, "PrinterA");
        screen.findViewById(R.id.button_print).performClick();
        // The loaded sample goes to the socket just as the screen shows it, with CRLF line ends.
        assertEquals("! U1 setvar \"device.languages\" \"line_print\"\r\n! U1 LMARGIN 50\r\n"
                + "CPCL sample BluePrint file for Zebra.\r\n", printed(socket));
        waitFor("snackbar", () -> snackbars(screen).contains("Print sent, but the data may be stale."));
    }

    // A saved printer

    @Test
    public void reconnectsToTheSavedPrinterByName() throws Exception {
        pair("PrinterA", "PrinterB");
        // With a saved name, Print connects to the bonded device of that name.
        BluePrint screen = launch("PrinterB");
        screen.findViewById(R.id.button_print).performClick();
        waitFor("connected", () -> button(screen).equals("Print"));
        assertEquals("PrinterB", status(screen));
    }

    @Test
    public void printerReconnectedByNameIsKeptWhenTheConnectionEnds() throws Exception {
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        BluePrint screen = launch("PrinterA");
        screen.findViewById(R.id.button_print).performClick();
        waitFor("connected", () -> button(screen).equals("Print"));
        printerGoesAway(socket);
        // Once the printer is gone the button falls back to Connect. Back still asks about losing
        // the last device, which shows the saved name outlived the lost connection.
        waitFor("Connect", () -> button(screen).equals("Connect"));
        screen.onBackPressed();
        assertEquals("Do you really want to lose the last connected device info and exit?", message(dialog()));
    }

    @Test
    public void savedPrinterNoLongerPairedIsForgotten() throws Exception {
        pair("PrinterA");
        BluePrint screen = launch("Gone");
        screen.findViewById(R.id.button_print).performClick();
        // Gone is saved but not bonded. Print shows a dialog naming it, puts the placeholder back
        // as status and saved name, and shows no snackbar.
        waitFor("dialog", () -> dialog() != null && title(dialog()).equals("Gone no longer paired"));
        assertEquals(PLACEHOLDER, status(screen));
        assertEquals(PLACEHOLDER, prefs().getString("keyPrinterName", null));
        assertEquals("", snackbars(screen));
    }

    @Test
    public void noPairedDevicesSaysSo() {
        pair();
        BluePrint screen = launch(PLACEHOLDER);
        screen.findViewById(R.id.button_print).performClick();
        assertEquals("No Paired Devices", title(dialog()));
    }

    // The connection ends

    @Test
    public void failedConnectShowsWhyAndOffersConnectAgain() throws Exception {
        // Closing the device's one shadow socket beforehand makes the helper's connect throw. That
        // reaches the screen as the Unable to connect device message followed by STATE_NONE.
        pair("PrinterA")[0].createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        BluePrint screen = launch(PLACEHOLDER);
        screen.findViewById(R.id.button_print).performClick();
        pick(dialog(), "PrinterA");
        waitFor("snackbar", () -> snackbars(screen).contains("Unable to connect device"));
        waitFor("Connect", () -> button(screen).equals("Connect"));
    }

    @Test
    public void printerReplyIsLogged() throws Exception {
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        BluePrint screen = launch(PLACEHOLDER);
        connect(screen, "PrinterA");
        // Bytes fed into the socket's input come out of the ConnectedThread's read as
        // MESSAGE_READ, which the screen logs after Device response:.
        OutputStream printer = socket.getInputStreamFeeder();
        printer.write("OK 42".getBytes());
        printer.flush();
        waitFor("reply", () -> prefs().getString("keyPrinterEventLog", "").contains("Device response: OK 42"));
    }

    @Test
    public void lostConnectionInBackgroundPostsNotification() throws Exception {
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        ActivityController<BluePrint> controller = Robolectric.buildActivity(BluePrint.class).setup();
        BluePrint screen = controller.get();
        connect(screen, "PrinterA");
        // pause().stop() puts the screen in the background. A lost connection must then post one
        // notification carrying the helper's lost message, and the button still returns to
        // Connect.
        controller.pause().stop();
        printerGoesAway(socket);
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        waitFor("notification", () -> shadowOf(notifications).size() == 1);
        Notification lost = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Device connection was lost", lost.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Connect", button(screen));
    }

    // Leaving the printer

    @Test
    public void longPressYesForgetsThePrinter() throws Exception {
        pair("PrinterA");
        BluePrint screen = launch(PLACEHOLDER);
        connect(screen, "PrinterA");
        screen.findViewById(R.id.button_print).performLongClick();
        assertEquals("Remove PrinterA?", title(dialog()));
        // Yes forgets the saved printer and stops the helper, so it ends in STATE_NONE.
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PLACEHOLDER, prefs().getString("keyPrinterName", null));
        assertEquals(PLACEHOLDER, status(screen));
        assertEquals("Connect", button(screen));
        assertEquals(BluetoothHelper.STATE_NONE, screen.mBluetoothHelper.getState());
    }

    @Test
    public void backWhileConnectedAsksToDrop() throws Exception {
        pair("PrinterA");
        BluePrint screen = launch(PLACEHOLDER);
        connect(screen, "PrinterA");
        // While connected, back only asks whether to drop the link and does not finish the screen.
        screen.onBackPressed();
        assertEquals("Drop connection?", title(dialog()));
        assertTrue(!screen.isFinishing());
    }
}
