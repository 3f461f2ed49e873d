/*
 * Robolectric tests of how other apps and web pages hand text to BluePrintZeroG, and what is
 * printed afterwards. Each way in is checked: the blueprint link, an explicit intent, and the two
 * ACTION_SEND types. Each must resolve to the one exported activity, and its payload must be
 * decoded into blueprint.txt. The text must reach the printer's socket both when BluePrint is
 * already connected and when BluePrintZeroG has to start it.
 */
package biz.renrotec.BluePrint;

import static biz.renrotec.BluePrint.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Prints handed to BluePrint by other apps and web pages, as the Help's "For developers" shows. */
@RunWith(RobolectricTestRunner.class)
public class BluePrintZeroGTest {
    /**
     * Decodes to the text asserted below. The %25 checks that an encoded percent sign is decoded
     * exactly once.
     */
    private static final String URIENC_SAMPLE = "this%20is%20a%20sample%20uri%25encoded%20string%2A%26%5E%24";
    /**
     * Intent.parseUri turns this into an intent with scheme blueprint and host bphost as its data,
     * the given package and action, and the S. entries as string extras.
     */
    private static final String LINK = "intent://bphost/#Intent;scheme=blueprint;package=biz.renrotec.BluePrint;"
            + "action=android.intent.action.CREATE_DOCUMENT;S.mttb=Y;S.uriencstream=" + URIENC_SAMPLE + ";end";

    @Before
    public void noBluePrintRunning() {
        // BluePrintZeroG prints at once only when this static is set and not destroyed. Clearing
        // it makes each test start with no BluePrint taken as running.
        BluePrint.myThis = null;
    }

    private static Intent explicit(String uriencstream) {
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setComponent(new ComponentName("biz.renrotec.BluePrint", "biz.renrotec.BluePrint.BluePrintZeroG"))
                .putExtra("uriencstream", uriencstream);
    }

    private static Intent send(String type, String extra, String value) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(extra, value);
    }

    private static BluePrintZeroG zeroG(Intent intent) {
        return Robolectric.buildActivity(BluePrintZeroG.class, intent).setup().get();
    }

    private static String blueprintTxt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blueprint.txt");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void eachWayInResolvesToZeroG() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // CATEGORY_BROWSABLE is added as a browser adds it when following a link. Each intent must
        // match exactly one activity, BluePrintZeroG, and it must be exported so other apps can
        // reach it.
        Intent link = Intent.parseUri(LINK, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        for (Intent intent : new Intent[] {link, explicit(URIENC_SAMPLE),
                send("application/uriencstream", "uriencstream", URIENC_SAMPLE),
                send("application/b64stream", "b64stream", "QQ==")}) {
            List<ResolveInfo> found = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(intent.toString(), 1, found.size());
            assertEquals(BluePrintZeroG.class.getName(), found.get(0).activityInfo.name);
            assertTrue(found.get(0).activityInfo.exported);
        }
    }

    @Test
    public void decodesThePayloadIntoBlueprintTxt() throws Exception {
        BluePrintZeroG activity = zeroG(explicit(URIENC_SAMPLE));
        // The explicit intent has no data, so ZeroG runs Uri.decode on the extra. The parsed link
        // has data, so its extra is taken as already decoded by parseUri. Both must give the same
        // text.
        assertEquals("this is a sample uri%encoded string*&^$", blueprintTxt());
        assertTrue(activity.isFinishing());

        zeroG(Intent.parseUri(LINK, Intent.URI_INTENT_SCHEME));
        assertEquals("this is a sample uri%encoded string*&^$", blueprintTxt());

        // The b64stream branch decodes Base64 and reads the bytes as UTF-8.
        zeroG(send("application/b64stream", "b64stream", "VGhpcyBpcyB0aGUgc3RyaW5nIHlvdSBoYXZlIGVuY29kZWQgd2l0aCBCYXNlNjQ="));
        assertEquals("This is the string you have encoded with Base64", blueprintTxt());
    }

    @Test
    public void runningAndConnectedPrintsAtOnce() throws Exception {
        // The shadow device hands out one socket, so keeping it lets the test read what the app
        // later writes.
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        prefs().edit().putString("keyPrinterName", PLACEHOLDER).commit();
        BluePrint screen = Robolectric.buildActivity(BluePrint.class).setup().get();
        connect(screen, "PrinterA");

        zeroG(send("application/uriencstream", "uriencstream", "line%201%0Aline%202"));
        assertEquals("line 1\r\nline 2", printed(socket));
        waitFor("snackbar", () -> snackbars(screen).contains("Print sent via ZeroG."));
    }

    /** Starts BluePrint as the system would for the intent that BluePrintZeroG sent. */
    private static BluePrint startedBy(BluePrintZeroG activity) {
        // startActivity only queues the intent in a test. Building BluePrint from it runs
        // BluePrint as that launch would, with keyZeroGLaunch already set in preferences.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluePrint.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BluePrint.class, started).setup().get();
    }

    @Test
    public void notRunningStartsBluePrintWhichConnectsPrintsAndMovesBack() throws Exception {
        ShadowBluetoothSocket socket = socket(pair("PrinterA")[0]);
        prefs().edit().putString("keyPrinterName", "PrinterA").commit();
        // With a saved printer, the started BluePrint connects, prints and moves its task back on
        // its own. Print stays on the button because the link is still up.
        BluePrint screen = startedBy(zeroG(send("application/uriencstream", "uriencstream", "A%0AB")));
        waitFor("moved back", () -> shadowOf(screen).isTaskMovedToBack());
        assertEquals("A\r\nB", printed(socket));
        assertEquals("Print", text(screen.findViewById(R.id.button_print)));
    }

    @Test
    public void notRunningWithNoSavedPrinterAsksToConnectFirst() throws Exception {
        pair("PrinterA");
        // The placeholder means no saved printer, so BluePrint can only ask, in a snackbar, for a
        // connection first.
        prefs().edit().putString("keyPrinterName", PLACEHOLDER).commit();
        BluePrint screen = startedBy(zeroG(explicit("A")));
        waitFor("snackbar", () -> snackbars(screen).contains(
                "Please connect to a printer, go back to your app, and try again."));
    }
}
