/*
 * Image button whose rotation is kept in its own field and applied through a RotateAnimation about
 * its center. animateRotation turns it over 1500 ms and setRotation jumps at once; getRotation
 * returns the field, not the View property. The tint helpers set a color filter and can also show
 * a snackbar message.
 */
package com.belveren.enotes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.belveren.enotes.appcontext.MainScreen;

public class FileNavigatorButton extends AppCompatImageView {

    public FileNavigatorButton(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    private float rotation = 0.0f;

    /**
     * Starts from the last stored angle; fillAfter holds the final angle once the animation ends.
     */
    public void animateRotation(float angle) {
        RotateAnimation rAnim = new RotateAnimation(rotation,angle,getWidth()/2f,getHeight()/2f);
        rAnim.setDuration(1500);
        rAnim.setFillAfter(true);
        startAnimation(rAnim);
        rotation = angle;
    }

    public void applyDarkTint() {
        setColorFilter(0xff002b36);
    }

    public void applyDarkTintAndNotify(MainScreen screen, String message) {
        applyDarkTint();
        screen.showSnackbar(message);
    }

    public void applyLightTint() {
        setColorFilter(0xffffffff);
    }

    public void applyLightTintAndNotify(MainScreen screen, String message) {
        applyLightTint();
        screen.showSnackbar(message);
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        // Equal angles are skipped; a zero-length animation moves the view to the new angle at
        // once.
        if (this.rotation == rotation) return;
        RotateAnimation rAnim = new RotateAnimation(this.rotation,rotation,getWidth()/2f,getHeight()/2f);
        rAnim.setDuration(0);
        rAnim.setFillAfter(true);
        startAnimation(rAnim);
        this.rotation = rotation;
    }

}
