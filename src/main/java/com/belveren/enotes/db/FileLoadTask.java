package com.belveren.enotes.db;

import android.content.Context;
import android.os.AsyncTask;

import c.b.a.a0.i.f0;
import c.b.a.a0.i.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads one local file in the background. params[0] is the local file path and params[1] the
 * remote folder. The outcome reaches the callback on the main thread.
 */
class FileLoadTask extends AsyncTask<String, Void, c.b.a.a0.i.h> {

    private final c.b.a.a0.a client;
    private final LoadCallback callback;
    private Exception loadError;

    FileLoadTask(Context context, c.b.a.a0.a client, LoadCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected c.b.a.a0.i.h doInBackground(String... params) {
        String localFilePath = params[0];
        File file = new File(localFilePath);
        String targetPath = params[1];
        String fileName = file.getName();

        try (InputStream inputStream = new FileInputStream(file)) {
            // The remote path is the folder plus the local file name. For example, "/notes" and
            // "/sdcard/a.md" give "/notes/a.md".
            x upload = client.b().f(targetPath + "/" + fileName);
            upload.d(f0.d);
            return upload.b(inputStream);
        } catch (IOException | c.b.a.h e) {
            loadError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(c.b.a.a0.i.h result) {
        super.onPostExecute(result);
        // A caught exception takes precedence. A null result with no exception is still reported,
        // as onError(null).
        if (loadError != null) {
            callback.onError(loadError);
            return;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(null);
        }
    }

    public interface LoadCallback {
        void onError(Exception e);
        void onSuccess(c.b.a.a0.i.h metadata);
    }
}
