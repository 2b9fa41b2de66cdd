/*
 * Activity that browses folders in a list and returns one chosen path to its caller. Each folder
 * is shown by building a fresh FileListAdapter, which calls back here on taps. A tap on a regular
 * file, or a long press on any entry, records the path and finishes. finish puts the recorded
 * path, or an empty string if none was chosen, into the result intent's "path" extra with
 * RESULT_OK. The folder on screen is saved on pause and is one of the candidates for the start
 * folder on resume.
 */
package com.belveren.fmlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.util.CacheDirs;

import java.io.File;

public class FM extends Activity implements FileListAdapter.PathClickListener, FileListAdapter.PathLongClickListener {


    private RecyclerView recyclerView;

    private String selectedPath = "";

    private void showFolder(String dir) {
        FileListAdapter adapter = new FileListAdapter(FM.this,
                dir,
                findViewById(R.id.tv_fm_activity_foldername),
                this,
                this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPathClicked(String clickedPath) {
        File file = new File(clickedPath);
        // Anything that is not a regular file is opened as a folder, and the new adapter
        // canonicalizes it. This includes a path such as /storage/emulated/0/.. from the up row.
        if (!file.isFile() || file.isDirectory()) {
            showFolder(clickedPath);
        } else {
            selectedPath = clickedPath;
            finish();
        }
    }

    @Override
    public void onPathLongClicked(String clickedPath) {
        // A long press can also select folders and the up row, which a plain tap cannot.
        selectedPath = clickedPath;
        finish();
    }

    public boolean checkStoragePermission() {
        // Runtime permissions exist only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage permission has not been granted yet.
            if (FM.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FM.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                // Returns false right after asking, before the user has answered.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void finish() {
        Intent resultIntent = getIntent();
        resultIntent.putExtra("path", selectedPath);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fm_activity);
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.rv_fm);

        if(!checkStoragePermission()){
            // Without permission the activity closes at once, and its result is an empty path.
            finish();
        }

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(FM.this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onPause() {
        SharedPreferences pref = getSharedPreferences("com.belveren.fmlib", MODE_PRIVATE);
        // FileListAdapter.currentDir is static, so this saves the folder of the most recently
        // built adapter. commit writes synchronously, so the value is stored before the pause goes
        // on.
        pref.edit()
                .putString("FM_LastPath", FileListAdapter.currentDir)
                .commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start folder order: Global.startFolder if it is an existing directory, else the saved
        // last folder, else the external dir.
        String path = Global.startFolder;

        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()){
            SharedPreferences pref = getSharedPreferences("com.belveren.fmlib", MODE_PRIVATE);
            // The saved folder may no longer exist, so it is checked again below.
            path = pref.getString("FM_LastPath", CacheDirs.INSTANCE.getExternalDir().toString());
        }

        if(!(new File(path).isDirectory())){
            path = CacheDirs.INSTANCE.getExternalDir().toString();
        }

        showFolder(path);
    }
}
