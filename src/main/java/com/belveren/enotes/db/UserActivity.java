package com.belveren.enotes.db;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.util.BackgroundTask;
import com.belveren.enotes.util.ListDialog;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import dropboxapi.DropboxApiRequestor;

/**
 * The Dropbox screen for the folder in Global.startFolder: lists the files of the Dropbox folder,
 * uploads a file of the browsed folder there, and downloads a tapped remote file into the cache.
 * The downloaded file goes back in Global.downloadedFile, which the main screen offers on its paste
 * menu (request 41). Sign-in is the "dropbox_token" setting; "dropbox_host" points the SDK at the
 * local replacement of the Dropbox API.
 */
public class UserActivity extends AppCompatActivity implements FileLoadTask.LoadCallback {

    // The Dropbox root folder.
    private static final String REMOTE_FOLDER = "";

    private DbxClientV2 client;
    private ListView fileList;
    private final List<String> remoteNames = new ArrayList<>();
    private Exception taskError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db_user);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String host = prefs.getString("dropbox_host", "127.0.0.1:8089");
        // The SDK's hosts take no port; the replacement's requestor adds it.
        String name = host.split(":")[0];
        DbxRequestConfig config = DbxRequestConfig.newBuilder("enotes").withHttpRequestor(new DropboxApiRequestor(host)).build();
        client = new DbxClientV2(config, prefs.getString("dropbox_token", ""), new DbxHost(name, name, name, name));

        fileList = findViewById(R.id.lv_db_files);
        fileList.setOnItemClickListener((parent, view, position, id) -> download(remoteNames.get(position)));
        findViewById(R.id.bt_db_upload).setOnClickListener(v -> chooseUpload());

        loadList();
    }

    private void loadList() {
        List<String> names = new ArrayList<>();
        taskError = null;
        new BackgroundTask(this, "Dropbox", new BackgroundTask.TaskCallback() {
            @Override
            public void run() {
                try {
                    for (Metadata entry : client.files().listFolder(REMOTE_FOLDER).getEntries())
                        if (entry instanceof FileMetadata) names.add(entry.getName());
                } catch (DbxException e) {
                    taskError = e;
                }
            }

            @Override
            public void onComplete() {
                if (taskError != null) {
                    onError(taskError);
                    return;
                }
                remoteNames.clear();
                remoteNames.addAll(names);
                fileList.setAdapter(new ArrayAdapter<>(UserActivity.this, android.R.layout.simple_list_item_1, remoteNames));
            }
        }).start();
    }

    private void chooseUpload() {
        File[] files = new File(Global.startFolder).listFiles(File::isFile);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();

        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("Upload to Dropbox");
        dialog.showList(names, which -> new FileLoadTask(this, client, this).execute(files[which].getPath(), REMOTE_FOLDER));
    }

    private void download(String name) {
        File target = new File(getCacheDir(), name);
        taskError = null;
        new BackgroundTask(this, "Dropbox", new BackgroundTask.TaskCallback() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(target)) {
                    client.files().download(REMOTE_FOLDER + "/" + name).download(out);
                } catch (DbxException | IOException e) {
                    taskError = e;
                }
            }

            @Override
            public void onComplete() {
                if (taskError != null) {
                    onError(taskError);
                    return;
                }
                // The main screen moves it from the cache into the browsed folder through its paste menu.
                Global.downloadedFile = target.getPath();
                setResult(RESULT_OK);
                finish();
            }
        }).start();
    }

    @Override
    public void onError(Exception e) {
        // A null exception is an upload that returned nothing.
        EnotesApp.showError("Dropbox: " + e);
    }

    @Override
    public void onSuccess(FileMetadata metadata) {
        EnotesApp.showMessage("Uploaded to Dropbox: " + metadata.getPathDisplay());
        loadList();
    }
}
