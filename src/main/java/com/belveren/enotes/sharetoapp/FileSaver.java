package com.belveren.enotes.sharetoapp;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class FileSaver
{
    /**
     * Writes data to file with the default charset, replacing any existing content, then toasts
     * either the saved text or the error. context must be an Activity, because both toasts go
     * through runOnUiThread.
     */
    public static void saveText
            (
                    final Context context,
                    final File file,
                    final String data
            )
    {
        try
        {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(data);
            bw.close();

            ((Activity) context).runOnUiThread(() -> ToastHelper.showToast(context, "Saved!\n\n" + data));

        } catch (Throwable e)
        {
            ((Activity) context).runOnUiThread(() -> ToastHelper.showToast(context, "Error Saving:\n" + e.toString()));
        }
    }
}
