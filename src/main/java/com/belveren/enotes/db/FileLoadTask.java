/*
 * Uploads a local file into a Dropbox folder on a background thread and reports the result to a
 * callback on the main thread. The task takes two string parameters, the local file path and then
 * the target folder. Any I/O or Dropbox error is kept in a field during the upload and checked
 * first in onPostExecute. The callback therefore gets onSuccess with the metadata, or onError with
 * the stored exception or with null.
 */
package com.belveren.enotes.db;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileLoadTask extends AsyncTask<String, Void, FileMetadata> {

    private final DbxClientV2 client;
    private final LoadCallback callback;
    /**
     * Written by doInBackground and read by onPostExecute; it stays null when the upload returns
     * normally.
     */
    private Exception loadError;

    FileLoadTask(Context context, DbxClientV2 client, LoadCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        String localFilePath = params[0];
        File file = new File(localFilePath);
        String targetPath = params[1];
        String fileName = file.getName();

        try (InputStream inputStream = new FileInputStream(file)) {
            // The remote name keeps only the local file's name, so "/sd/notes/a.md" with target
            // "/backup" is uploaded to "/backup/a.md".
            UploadBuilder upload = client.files().uploadBuilder(targetPath + "/" + fileName);
            // OVERWRITE replaces any file already at that remote path instead of failing on a
            // conflict.
            upload.withMode(WriteMode.OVERWRITE);
            return upload.uploadAndFinish(inputStream);
        } catch (IOException | DbxException e) {
            loadError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        // A caught error takes precedence, because doInBackground also returns null in that case.
        if (loadError != null) {
            callback.onError(loadError);
            return;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            // A null result with no stored error still counts as a failure, so callbacks must
            // accept a null exception.
            callback.onError(null);
        }
    }

    public interface LoadCallback {
        void onError(Exception e);
        void onSuccess(FileMetadata metadata);
    }
}
