/*
 * An edit-text preference whose dialog field turns off suggestions and lets the keyboard's Done
 * action confirm the dialog the way OK does. Once the field is in the dialog view, it sets the
 * input type and IME options and installs a listener that records a positive click and then
 * dismisses the dialog.
 */
package com.belveren.enotes;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextPrefSB extends EditTextPreference {

    public EditTextPrefSB(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    public EditTextPrefSB(Context context) {

        super(context);

    }
    public EditTextPrefSB(Context context, AttributeSet attrs){

        super(context,attrs);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText){

        super.onAddEditTextToDialogView(dialogView,editText);

        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // onClick only records the positive button. The dismiss that follows closes
                    // the preference with that choice and saves the typed text, so these two calls
                    // must stay in this order.
                    EditTextPrefSB.this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    getDialog().dismiss();
                    return true;
                }
                // Any other action returns false, so default handling still runs.
                return false;
            }
        });
    }

}
