package com.belveren.enotes.sharetoapp;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
   public static final void showToast(Context context, String message) {
      // This must be called on the UI thread.
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
   }
}
