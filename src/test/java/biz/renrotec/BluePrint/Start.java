package biz.renrotec.BluePrint;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as a phone's launcher would, through the manifest's MAIN/LAUNCHER
 * intent, with Robolectric as the host, and prints what the main screen shows. Run it with
 * `mvn -q test -Dtest=Start`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("biz.renrotec.BluePrint");
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("Screen:  " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        for (int id : new int[] {R.id.lblVersion, R.id.lblStatus, R.id.button_help, R.id.button_print, R.id.out_print_text}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
