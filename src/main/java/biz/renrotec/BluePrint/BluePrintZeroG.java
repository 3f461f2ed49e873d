package biz.renrotec.BluePrint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Takes a print from another app or a web page (see the Help, "For developers"): writes the
 * decoded text to blueprint.txt and has BluePrint print it. It has no screen of its own.
 */
public class BluePrintZeroG extends Activity {

    private static final String TAG = "BluePrintZeroG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String sText;
        if ("application/b64stream".equals(intent.getType())) {
            sText = new String(Base64.decode(intent.getStringExtra("b64stream"), Base64.DEFAULT), StandardCharsets.UTF_8);
        } else if (intent.getData() != null) {
            // a blueprint://bphost link: Intent.parseUri has already %-decoded its S. extras
            sText = intent.getStringExtra("uriencstream");
        } else {
            sText = Uri.decode(intent.getStringExtra("uriencstream"));
        }

        try {
            OutputStream myOutWriter = new FileOutputStream(new File(getFilesDir(), "blueprint.txt"));
            myOutWriter.write(sText.getBytes(StandardCharsets.UTF_8));
            myOutWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write blueprint.txt", e);
        }

        if (BluePrint.myThis != null && !BluePrint.myThis.isDestroyed()) {
            BluePrint.sendFileToBlueToothPrinter.run();
        } else {
            // BluePrint's onResume reloads the file and, with a saved printer, connects and prints
            getApplicationContext().getSharedPreferences("UserDefaults", MODE_PRIVATE).edit()
                    .putBoolean("keyZeroGLaunch", true).apply();
            startActivity(new Intent(this, BluePrint.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
