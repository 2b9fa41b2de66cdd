package com.belveren.enotes.sharetoapp;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
   public static final void showToast(Context c, String m) {
      // This must be called on the UI thread.
      Toast.makeText(c, m, Toast.LENGTH_LONG).show();
   }
}
