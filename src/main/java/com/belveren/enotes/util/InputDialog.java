/*
 * Shows a modal text-entry dialog. Callers set the title, message, initial text, selection range
 * and cancelability through setters, then call show, which inflates the layout and applies those
 * values once. Submitting with OK or the Enter key passes the field's current text to the Callback
 * and then dismisses. Cancel, and the outside area when cancelable, only dismiss and never call
 * back.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belveren.enotes.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final public class InputDialog {

    public InputDialog(Activity activity) {
        this.activity = activity;
    }

    private final Activity activity;
    private String title = "";
    private EditText inputField;
    private boolean cancelable;
    private Callback callback;
    private String inputText = "";
    private String message = "";
    /**
     * Both offsets default to 0, so without setters the cursor sits at the start of the text. They
     * index into inputText and must lie within its length when show applies them.
     */
    private int selectionStart;
    private int selectionEnd;
    private Dialog dialog;

    public interface Callback {
        void onSubmit(String inputText);
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public final void setMessage(String message) {
        // Newlines become <BR> because the message is later rendered through toSpannedHtml, where
        // plain line breaks would collapse.
        this.message = message.replace("\n", "<BR>");
    }

    public final void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public final void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void show(Callback callback) {
        this.callback = callback;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_input, null, false);
        dialog = new Dialog(activity, R.style.input_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.show();
        View okButton = view.findViewById(R.id.bt_ok);
        View cancelButton = view.findViewById(R.id.bt_cancel);
        inputField = view.findViewById(R.id.et_input_field);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        View outside = view.findViewById(R.id.ll_outside);
        tvTitle.setText("# " + title);
        tvMessage.setText(ViewUtilsKt.toSpannedHtml(message));
        ViewUtilsKt.setDialogNavBarColor(dialog, ViewUtilsKt.getColorResource(activity, R.color.base01));
        inputField.setText(inputText);
        ViewUtilsKt.setOnEnterListener(inputField, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                confirm(InputDialog.this);
                return Unit.INSTANCE;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                confirm(InputDialog.this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The outside area is wired only when cancelable, so a non-cancelable dialog closes only
        // through OK, Enter or cancel.
        if (cancelable) {
            outside.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The selection is set after setText so the offsets refer to the inserted text. Focus is
        // requested last so the field is ready for typing.
        Selection.setSelection(inputField.getText(), selectionStart, selectionEnd);
        inputField.requestFocus();
    }

    static void confirm(InputDialog dialog) {
        dialog.submit();
    }

    private void submit() {
        // The callback runs before dismissal. show must have run first, because it sets both
        // callback and inputField.
        callback.onSubmit(inputField.getText().toString());
        dialog.dismiss();
    }

    static Dialog getDialog(InputDialog dialog) {
        return dialog.dialog;
    }
}
