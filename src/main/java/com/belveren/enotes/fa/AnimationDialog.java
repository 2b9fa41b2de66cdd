/*
 * Shows a dialog of animation radio buttons and passes the text label of whichever button gets
 * checked to a caller-supplied listener, so callers compare against the button text itself.
 */
package com.belveren.enotes.fa;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belveren.enotes.R;
import com.belveren.enotes.util.BaseDialog;
import com.belveren.enotes.util.ViewUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationDialog extends BaseDialog {
    public AnimationDialog(Activity activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    /**
     * Sets the title and message, shows the radio layout, then hooks the radio group. Every later
     * change of the checked button calls the callback again, and nothing in this method closes the
     * dialog.
     */
    public final void showAnimationChoices(final AnimationChoiceListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        setTitle("Animations");
        setMessage(ViewUtilsKt.wrapBlueFont("Choose one of the animations"));
        showWithLayout(R.layout.fa_animation_radios);
        ((RadioGroup) getDialog().findViewById(R.id.fa_animation_radio_group))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int id) {
                View view = AnimationDialog.this.getDialog().findViewById(id);
                Intrinsics.checkExpressionValueIsNotNull(view, "dialog.findViewById<RadioButton>(id)");
                callback.onAnimationChosen(((RadioButton) view).getText().toString());
            }
        });
    }

    public interface AnimationChoiceListener {
        void onAnimationChosen(String animation);
    }
}
