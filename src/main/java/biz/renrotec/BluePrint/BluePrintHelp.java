/*
 * Shows the app's help screen: a fixed, scrollable help text plus a label with the installed
 * version name and the device's API level, and a button that opens the activity log screen.
 * onCreate runs once per instance to set the layout and action bar, fill the version label and
 * wire the Log button. onStart then rebuilds the help text and puts it into the text view each
 * time the screen becomes visible. The action bar's up arrow closes the screen, and the other
 * lifecycle methods only write debug log lines.
 */
package biz.renrotec.BluePrint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

// A simple Help activity to display text
public class BluePrintHelp extends AppCompatActivity {
	/**
	 * When true, every lifecycle method here writes a line to the debug log under TAG.
	 */
	private static final boolean D = true;
	/**
	 * Tag for all of this activity's log lines, so they can be filtered apart from the other
	 * screens.
	 */
	private static final String TAG = "BluePrintHelp";

	/**
	 * Set in onCreate to this instance; not static, so a closed screen is not kept.
	 */
	private BluePrintHelp myThis; // set once the activity has been created

	/**
	 * Created fresh in every onStart, so returning to this screen never appends a second copy of
	 * the text.
	 */
	private StringBuilder helpContents; 	// a "mutable string" to build the help contents.
	private TextView mVersion;
	/**
	 * Filled in onCreate, before onStart needs the label, from the package's version name, or from
	 * the placeholder when the package lookup fails.
	 */
	private String sVersionName;
	private TextView mHelpView; 			// the text view. One and only child of the Scroll view.
	/**
	 * Its listener is attached once in onCreate and opens the log screen.
	 */
	private Button mLogButton;

    /**
     * Must run before onStart, because it loads the layout that onStart later searches for the
     * help text view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) {
        	Log.d(TAG, "++++++++++++ ON CREATE ++++++++++++");
        }
        myThis = this;

    	// The layout has to be set before any findViewById call below, or those lookups find
    	// nothing.
    	setContentView(R.layout.help);
        setTitle("Help");
        ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true); // show the back arrow

        // Shows the version label, not the help body.
        mVersion = findViewById(R.id.lblVersion);

		try {
			// Flags of 0 ask for the package's basic info only, which is enough to read
			// versionName.
			sVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package name, and on failure the label shows this
			// placeholder instead of leaving the text empty.
			sVersionName = "?.??.???";
		}
		// Joins the version name with the device's API level, so version "2.0" on API 33 reads
		// "2.0 (33)".
		mVersion.setText(sVersionName + " (" + Build.VERSION.SDK_INT + ")");

        //set up onClick for the Log button
		mLogButton = findViewById(R.id.button_log);
		// The listener is an anonymous inner class, so each click reaches this activity and its
		// context.
		mLogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the application context with an explicit class, so the intent always opens
				// the log screen in this app.
				Intent intent = new Intent(getApplicationContext(), BluePrintLog.class);
				// Request code 0 is the only request code this activity uses.
				startActivityForResult(intent, 0); // We don't have a result to confirm
			}
		});
    }

	/**
	 * Handles taps on the action bar's items, the up arrow among them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // This id comes from the up arrow enabled in onCreate.
	        case android.R.id.home:
	            // Finishing removes this screen, which returns to whatever screen started it.
	            this.finish();
	            // Returning true marks the tap as handled, so it goes no further.
	            return true;
	        default:
	            // Any other item goes to the superclass, and its answer is returned unchanged.
	            return super.onOptionsItemSelected(item);
	    }
	}



    /**
     * Runs both on first display and on each return from another screen, such as the log screen,
     * so the help view is filled again every time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (D) {
        	Log.d(TAG, "++ ON START ++");
        }

        // Build the help contents
        helpContents = new StringBuilder();
        // A single literal holding usage steps, a change log and sample intents for other apps,
        // using the extras "uriencstream" and "b64stream" with the actions ACTION_CREATE_DOCUMENT
        // and ACTION_SEND. The text is shown as is, and "\n" pairs make its blank lines.
        helpContents.append(
        		"Using BluePrint:\n" +
        		"\n" +
        		"Before tapping the BluePrint Connect button, make sure you have used the Android Settings tools to pair with a Bluetooth printer. From there, these are the 2 steps to success wuth BluePrint:\n" +
        		"\n" +
        		"1. Start the BluePrint app, and tap the Connect button.  Tap the printer you paired with, and once connected, BluePrint will pop up a toast and is connected.\n" +
        		"\n" +
        		"2. *** VERY IMPORTANT: leave BluePrint running in the background by using the Recents or Home key ***, and go to your web page or BluePrint-integrated app (for example, Contoso SiteKit or WorkOrder) and tap the Print button. (Developers, see notes below.)\n" +
        		"\n" +
        		"BluePrint now permanently stores a previously-connected printer. After connecting once, you can now just open your BluePrint-integrated app, tap Print, and BluePrint will re-connect, print, and return. To remove a previous printer and start again, long-press the Connect/Print button.\n" +
        		"\n" +
        		"If BluePrint was connected at one point and the connection is lost (for example, if the printer turns itself off), BluePrint will automatically try to reconnect, and if successful will then print and return automatically.\n" +
        		"\n" +
        		"Notifications: If you manually turn on Notifications (Settings > ... > BluePrint > Show Notifications), BluePrint will notify you of certain events (disconnect, failed re-connect attempt) while it is running in the background. And further, under Notification categories > Device background activity, you can allow \"pop-ups\" - which will additionally show a quick ticker containing the notification.\n" +
        		"\n\n" +
        		"\n" +
        		"App change Log\n" +
        		"\n" +
        		"Version 1.00.149 (Build: June 23, 2023)\n" +
        		"* Change gradle to support APIs back to API 21 (Android 5)\n" +
        		"\n" +
        		"Version 1.00.147 (Build: May 15, 2023)\n" +
        		"* Glitch fixes and improvements to prevent crashes in sendMessage()\n" +
        		"\n" +
        		"Version 1.00.145 (Build: Mar 31, 2023)\n" +
        		"* Upped targetSdkVersion to 33 and added Bluetooth permissions support for SdkVersions 31+\n" +
        		"* Added saving previously-connected printer. When BluePrint is started by ZeroG, and there is a previously-connected printer, BluePrint will try to reconnect and if successful, print automatically.\n" +
        		"* Upped GUI to Material\n" +
        		"* Changed foreground toasts to snackbar notifications\n" +
        		"* Added background notifications channel for \"disconnect\" and \"failed re-connect attempt\"\n" +
        		"* Improved handling of \"app not open\" and \"printer not connected\" scenarios when calling via ZeroG\n" +
        		"* Added activity log\n" +
        		"* Various glitch fixes and improvements\n" +
        		"\n" +
        		"Version 1.00.143 (Build: Oct 31, 2020 6:39pm)\n" +
        		"* Added Intent action ACTION_CREATE_DOCUMENT to handle Explicit Intents. This allows BluePrint to be explicitly targeted as the print app, avoiding the situation where the user chose the wrong app to share with, and prints are going into the big, black void. See \"New in 1.00.143\" below for more details.\n" +
        		"\n" +
        		"Version 1.00.141 (Build: Mar 17, 2019 7:47pm)\n" +
        		"* Changed IDE from Eclipse to Android Studio.\n" +
        		"* Added Intent for uri-encoded message. This will allow the sending app to % encode the string, if Base64 encoding is causing an issue.\n" +
        		"* Added various development creature comforts to allow easier debugging: allow debugging the app from emulators without BlueTooth, and many more instrumentation messages during debug.\n" +
        		"* Added Help screen to display change log and examples of usage.\n" +
        		"\n" +
        		"END - Change Log\n" +
        		"\n" +
        		"\n" +
        		"For developers\n" +
        		"\n" +
        		"*** New in 1.00.143 ***\n" +
        		"Java: sending an explicit Intent to BluePrint using URI encoding:\n" +
        		"Intent sendIntent = new Intent();\n" +
        		"sendIntent.setAction(Intent.ACTION_CREATE_DOCUMENT);\n" +
        		"sendIntent.setComponent(new ComponentName(\"biz.renrotec.BluePrint\", \"biz.renrotec.BluePrint.BluePrintZeroG\"))\n" +
        		"sendIntent.putExtra(\"uriencstream\", \"this%20is%20a%20sample%20uri%25encoded%20string%2A%26%5E%24\");\n" +
        		"startActivity(sendIntent);\n" +
        		"\n" +
        		"JavaScript (with suitable webintent Cordova plugin) sending an explicit Intent to BluePrint using URI encoding:\n" +
        		"window.plugins.webintent.startActivity({\n" +
        		"    pkg: 'biz.renrotec.BluePrint',\n" +
        		"    cls: 'biz.renrotec.BluePrint.BluePrintZeroG',\n" +
        		"    action: window.plugins.webintent.ACTION_CREATE_DOCUMENT,\n" +
        		"    extras: {\n" +
        		"        uriencstream: encodeURIComponent('this is a sample string')\n" +
        		"    }\n" +
        		"},\n" +
        		"function() { /*success*/ },\n" +
        		"function(errorMessage) { alert(errorMessage); }\n" +
        		");\n" +
        		"\n" +
        		"JavaScript (without a webintent plugin) sending an explicit Intent to BluePrint using URI encoding:\n" + 
        		"window.location = 'intent://bphost/#Intent;scheme=blueprint;package=biz.renrotec.BluePrint;action=android.intent.action.CREATE_DOCUMENT;S.uriencstream=' + encodeURIComponent('this is a sample string') + ';end';\n" + 
        		"\n" +
        		"HTML: sending an explicit Intent to BluePrint using URI encoding:\n" + 
        		"From Chrome Browser: (requires the S.mttb=Y; extra)\n" + 
				"<a href=\"intent://bphost/#Intent;scheme=blueprint;package=biz.renrotec.BluePrint;action=android.intent.action.CREATE_DOCUMENT;S.mttb=Y;S.uriencstream=this%20is%20a%20sample%20uri%25encoded%20string%2A%26%5E%24;end\">BluePrint</a>\n" +
				"From Native Android app using WebView: (does NOT require the S.mttb=Y; extra)\n" +
				"<a href=\"intent://bphost/#Intent;scheme=blueprint;package=biz.renrotec.BluePrint;action=android.intent.action.CREATE_DOCUMENT;S.uriencstream=this%20is%20a%20sample%20uri%25encoded%20string%2A%26%5E%24;end\">BluePrint</a>\n" +
        		"\n" +
        		"\n" +
        		"*** Legacy implicit Intents ***\n" +
        		"Java: sending an Intent to BluePrint using URI encoding:\n" +
        		"Intent sendIntent = new Intent();\n" +
        		"sendIntent.setAction(Intent.ACTION_SEND);\n" +
        		"sendIntent.setType(\"application/uriencstream\");\n" +
        		"sendIntent.putExtra(\"uriencstream\", \"this%20is%20a%20sample%20uri%25encoded%20string%2A%26%5E%24\");\n" +
        		"startActivity(sendIntent);\n" +
        		"\n" +
        		"Java: sending an Intent to BluePrint using Base64 encoding:\n" +
        		"Intent sendIntent = new Intent();\n" +
        		"sendIntent.setAction(Intent.ACTION_SEND);\n" +
        		"sendIntent.setType(\"application/b64stream\");\n" +
        		"sendIntent.putExtra(\"b64stream\", \"VGhpcyBpcyB0aGUgc3RyaW5nIHlvdSBoYXZlIGVuY29kZWQgd2l0aCBCYXNlNjQ=\");\n" +
        		"startActivity(sendIntent);\n" +
        		"\n" +
        		"JavaScript (with suitable Cordova plugin): sending an Intent to BluePrint using URI encoding (recommended):\n" + 
        		"window.plugins.webintent.startActivity({\n" +
        		"    action: window.plugins.webintent.ACTION_SEND,\n" +
        		"    type: 'application/uriencstream',\n" +
        		"    extras: {\n" +
        		"        uriencstream: encodeURIComponent('this is a sample string')\n" +
        		"    }\n" +
        		"},\n" +
        		"function() { /*success*/ },\n" +
        		"function(errorMessage) { alert(errorMessage); }\n" +
        		");\n" +
        		"\n" +
        		"BluePrint is designed to work with any printer that supports the Bluetooth SPP protocol.\n" +
        		"\n" +
        		"Note that BluePrint only sends the string to the printer that you put to it. You will have to format the string you put to BluePrint in the printer's control language as per your printer's specifications. For example, Zebra printers use a PCL named CPCL.\n" +
        		"\n"
        );

        // Get the Help Text view
        mHelpView = findViewById(R.id.help_text);
        // Lets the text view move its own contents under the finger, so the long help text can be
        // read past the view's visible height.
        mHelpView.setMovementMethod(new ScrollingMovementMethod()); // permit scrolling
        
        // With clicks and long clicks off, touching the text only scrolls it and starts no click
        // handling.
        mHelpView.setClickable(false);
        mHelpView.setLongClickable(false);

        // Fill it with the HelpText awesomeness...
        mHelpView.setText(helpContents);
    }


    /**
     * Only logs. The synchronized keyword takes this instance's lock, which no other code here
     * uses.
     */
    @Override
	public synchronized void onRestart() {
    	super.onRestart();
        // The restart message appears only when the screen comes back after being stopped, and
        // onStart follows it.
        if(D) {
        	Log.d(TAG, "- ON RESTART -");
        }
    }

    /**
     * Only logs. It runs after onStart, once the help text has been set.
     */
    @Override
	public synchronized void onResume() {
		super.onResume();
		if (D) {
			Log.d(TAG, "+ ON RESUME +");
		}
	}
}
