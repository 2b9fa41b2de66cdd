package com.belveren.enotes;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test-only: Robolectric's text toasts have no view, while on a device an app targeting SDK 29 gets one
 * (a TextView with id android.R.id.message), which util/ViewUtilsKt's toasts style. This gives them that view,
 * so the app's own toasts are shown and recorded. Use with {@code @Config(shadows = TextToastShadow.class)}.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        LinearLayout view = new LinearLayout(context);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
