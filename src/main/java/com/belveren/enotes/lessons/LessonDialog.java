/*
 * Shows a lesson dialog once per name, with HTML text read from an asset named after it. Names
 * that have been seen are stored as boolean keys in the "lessons" preferences file. show checks
 * that flag, and the remember button is the only path here that sets it. The onDismiss callback
 * runs when the lesson is skipped as already seen or closed with either button, so callers can
 * chain work after it. Companion.resetLessons clears the whole file so every lesson shows again.
 */
package com.belveren.enotes.lessons;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.files.AssetText;
import com.belveren.enotes.util.ViewUtilsKt;

public final class LessonDialog {

    private final Context context;
    private final String prefKey;
    /**
     * Not run when the outer area is tapped, nor when the dialog is cancelled.
     */
    private final Runnable onDismiss;

    public LessonDialog(Context activityContext, String name) {
        this(activityContext, name, EmptyRunnable.INSTANCE);
    }

    public LessonDialog(Context activityContext, String name, Runnable runnable) {
        this.context = activityContext;
        this.prefKey = name;
        this.onDismiss = runnable;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getApplicationContext().getSharedPreferences("lessons", Context.MODE_PRIVATE);
    }


    public final void show() {

        SharedPreferences sp = getSharedPreferences();

        boolean wasSeen = sp.getBoolean(prefKey, false);

        // Already seen: the callback runs at once and no dialog is built.
        if (wasSeen) {
            onDismiss.run();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lessons_layout, null, false);
        Dialog dialog = new Dialog(context, R.style.change_log_dialog);

        dialog.setContentView(view);
        // No cancel listener is set, so a back-cancel runs neither the callback nor the toast.
        dialog.setCancelable(true);
        dialog.show();

        // For example, the name "intro" reads the asset "intro.txt".
        String fileName = this.prefKey + ".txt";
        String lesson = new AssetText(fileName).toString();

        View bt_show_next_time = view.findViewById(R.id.bt_show_next_time);
        // Closes without saving the flag, so this lesson shows again next time.
        bt_show_next_time.setOnClickListener(v -> {
            dialog.dismiss();
            onDismiss.run();
        });

        View view_ll_outer = view.findViewById(R.id.ll_outer);

        view_ll_outer.setOnClickListener(v -> {
            dialog.dismiss();
            notifyCancelled();
        });

        View bt_remember = view.findViewById(R.id.bt_remember);
        bt_remember.setOnClickListener(v -> {
            // The flag is saved before the dialog is dismissed, and commit writes it
            // synchronously.
            saveSeen();
            dialog.dismiss();
            onDismiss.run();
        });

        @SuppressWarnings("deprecation") TextView textView = view.findViewById(R.id.tv_lesson);
        int flag;
        final int sdk = Build.VERSION.SDK_INT;
        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the deprecated one-argument form.
        if (sdk >= Build.VERSION_CODES.N) {
            flag = Html.FROM_HTML_MODE_COMPACT;
            textView.setText(Html.fromHtml(lesson, flag));
        } else {
            textView.setText(Html.fromHtml(lesson));
        }
    }

    private void saveSeen() {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, true);
        editor.commit();
    }

    private void notifyCancelled() {
        ViewUtilsKt.showShortToast(context, "Action cancelled!");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Uses the same file name as getSharedPreferences, so clearing the file resets every
         * lesson key.
         */
        public static void resetLessons(final Context activityContext) {
            SharedPreferences prefs = activityContext.getApplicationContext().getSharedPreferences("lessons", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            ViewUtilsKt.showLongToast(activityContext, "You will see the lessons again.");
        }
    }

    static public final Companion Companion = new Companion();

}
