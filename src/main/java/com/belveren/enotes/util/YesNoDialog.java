/*
 * Shows a confirmation dialog. Its yes button dismisses the dialog and then runs the given action,
 * and its no button only dismisses. setNoAction replaces the no handler, so call it after
 * showYesNo, which creates the layout it looks up.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.view.View;

import com.belveren.enotes.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class YesNoDialog extends BaseDialog {

    public YesNoDialog(Activity activity) {
        super(activity);
    }

    public final void showYesNo(final Function0<Unit> function) {
        showWithLayout(R.layout.dialog_yes_no);
        View yes = getRoot().findViewById(R.id.bt_yes);
        View no = getRoot().findViewById(R.id.bt_no);
        yes.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Dismissal comes first, so the action runs after the dialog has started closing.
                getDialog().dismiss();
                function.invoke();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    public final void setNoAction(final Function0<Unit> function) {
        getRoot().findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                getDialog().dismiss();
                function.invoke();
            }
        });
    }
}
