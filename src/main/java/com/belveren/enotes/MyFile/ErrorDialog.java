/*
 * Shows a cancelable alert dialog with a fixed title and alert icon that displays the given
 * message; its single OK button only closes it.
 */
package com.belveren.enotes.MyFile;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belveren.enotes.$;
import com.belveren.enotes.R;

public class ErrorDialog {

  public static void showError(String msg) {
    new AlertDialog.Builder($.appContext).setTitle("Critical Error!!!")
        .setIcon(R.drawable.en_alert).setMessage(msg).setCancelable(true)
        .setPositiveButton("Ok", new OkListener()).create().show();
  }

  /**
   * onClick is empty, so pressing OK just closes the dialog.
   */
  static class OkListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }

}
