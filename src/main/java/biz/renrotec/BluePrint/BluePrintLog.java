package biz.renrotec.BluePrint;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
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

public class BluePrintLog extends AppCompatActivity {
	private static final boolean D = true;
	private static final String TAG = "BluePrintLog";

	/**
	 * Set in onCreate to this instance; not static, so a closed screen is not kept.
	 */
	private BluePrintLog myThis; // set once the activity has been created

	private StringBuilder logContents; 	// a "mutable string" to build the log contents.
	private TextView mVersion;
	private String sVersionName;
	private TextView mLogView; 			// the text view. One and only child of the Scroll view.
	private Button mClearButton;
	private Button mCopyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) {
        	Log.d(TAG, "++++++++++++ ON CREATE ++++++++++++");
        }
        myThis = this;

    	setContentView(R.layout.log);
        setTitle("Activity Log");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // show the back arrow

        mVersion = findViewById(R.id.lblVersion);

		try {
			sVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			sVersionName = "?.??.???";
		}
		mVersion.setText(sVersionName + " (" + Build.VERSION.SDK_INT + ")");

        //set up onClick for the Clear button
		mClearButton = findViewById(R.id.button_clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears through the instance held in BluePrint.myThis, then closes this screen,
				// so the emptied log is seen only when it is opened again.
				BluePrint.myThis.eventLogClear();
				BluePrintLog.this.finish(); // we pass back anyway!
			}
		});

        //set up onClick for the Copy button
		mCopyButton = findViewById(R.id.button_copy);
		mCopyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies exactly what is displayed, including the header and the start/end markers
				// added in onStart.
				TextView logText = findViewById(R.id.log_text);
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", logText.getText());
				clipboard.setPrimaryClip(clip);
			}
		});
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}



    @Override
    public void onStart() {
        super.onStart();
        if (D) {
        	Log.d(TAG, "++ ON START ++");
        }

        // Build the log contents
        logContents = new StringBuilder();
        // sVersionName is assigned in onCreate, which always runs before onStart.
        logContents.append("BluePrint Activity Log v" + sVersionName + " (" + Build.VERSION.SDK_INT + ")\n\n******* Log start **********\n");

        // Get the content of the Log from myPreferences, and append it to logContents
		Context thisContext = getApplicationContext();
		// The file and key names must match those used where the event log is written; a missing
		// key yields "", so an empty log shows only the header and both markers.
		SharedPreferences myPreferences = thisContext.getSharedPreferences("UserDefaults", Activity.MODE_PRIVATE);
		logContents.append(myPreferences.getString("keyPrinterEventLog", ""));

		// The stored text is appended unchanged; the end marker starts on its own line only if
		// that text ends with a newline.
		logContents.append("******* Log end **********\n");

        // Get the Log Text view
        mLogView = findViewById(R.id.log_text);
        mLogView.setMovementMethod(new ScrollingMovementMethod()); // permit scrolling

        // Must come after setMovementMethod, which turns clickable and long-clickable back on.
        mLogView.setClickable(false);
        mLogView.setLongClickable(false);

        // Fill it with the LogText awesomeness...
        mLogView.setText(logContents);
    }


    @Override
	public synchronized void onRestart() {
    	super.onRestart();
        if(D) {
        	Log.d(TAG, "- ON RESTART -");
        }
    }

    @Override
	public synchronized void onResume() {
		super.onResume();
		if (D) {
			Log.d(TAG, "+ ON RESUME +");
		}
	}

	@Override
	public void onBackPressed() {
		if (D) {
			Log.i(TAG, "--- ON BACK PRESSED ---");
		}
		// pass on the back press as a normal back action
		super.onBackPressed();
	}

}
