/*
 * Launch screen. From Android 6 on, it requests write-external-storage permission when access is
 * missing. If access already exists, it creates the Epsilon folder, opens M and finishes; earlier
 * versions go straight to M. A result for request code 129 either runs SetupHelper.init and opens
 * M, or shows a denial toast, and it finishes in both cases.
 */
package com.belveren.enotes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.io.File;

public class Splash extends android.support.v7.app.e_2 {

    public void requestStorageAccess() {

        if (!AppLog.hasStorageAccess()) {
            ActivityCompat.requestPermissions
            (this, new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    },
                    129);
        }
        else {
            String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Epsilon";
            File file = new File(storageRoot);
            // mkdirs also creates missing parent folders, and its result is ignored.
            if (!file.exists())file.mkdirs();



            Intent intent = new Intent(this, M.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStorageAccess();
        }
        else {

            Intent intent = new Intent(this, M.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 129){

            // An empty result array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Access to read/write operations granted!",
                        Toast.LENGTH_LONG).show();

                SetupHelper.init(this);

                Intent intent = new Intent(this, M.class);
                startActivity(intent);

            } else {
                Toast.makeText(this, "The app was denied access to files. \nPlease consider granting it this permission.",
                        Toast.LENGTH_LONG).show();
            }
            // Finishes after either outcome, so a denial closes the screen without opening M.
            finish();

        }

    }
}
