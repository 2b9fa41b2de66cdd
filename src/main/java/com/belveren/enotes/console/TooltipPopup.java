/*
 * Shows a text bubble centred above an anchor view and removes it after four seconds. Each call
 * inflates a fresh content view, then reconfigures the one shared PopupWindow. The window is
 * neither touchable nor focusable, so it does not take input from the screen beneath it. With no
 * anchor, the text goes to EnotesApp.showError instead. hidePopup checks isShowing, so the delayed
 * dismissal does nothing if the popup is already gone.
 */
package com.belveren.enotes.console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.EnotesApp;

public class TooltipPopup {

    private final PopupWindow popup;
    private LayoutInflater inflater;
    private View contentView;
    private TextView textView;

    @SuppressLint("InflateParams")
    public TooltipPopup(Context context) {
        popup = new PopupWindow(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void hidePopup() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void showTooltip(View anchorView, String text) {
        if (inflater != null) {
            // Inflating with a null parent gives a standalone view with no layout parameters taken
            // from a root.
            contentView = inflater.inflate(R.layout.tooltip_layout, null);
            textView = contentView.findViewById(R.id.tooltip_text);
        }

        if (anchorView == null) {
            EnotesApp.showError(text);
            return;
        }

        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setTouchable(false);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(contentView);

        textView.setText(text);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Holds the anchor's bounds in screen coordinates, matching the absolute offsets used by
        // showAtLocation.
        Rect anchorRect = new Rect(location[0],
                location[1],
                location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());

        // The view is measured before it is shown so its size is known for centring.
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();

        // Example: an anchor at x=100 with width 200 has centreX 200, so a tooltip 120 wide gets
        // xPos 140. With anchor top 500, height 60 and a 90 px gap, yPos is 350.
        int xPos = anchorRect.centerX() - width / 2;
        int yPos = anchorRect.top - (height + EnotesApp.toPixels(30));

        // NO_GRAVITY makes xPos and yPos plain offsets from the top-left of the screen.
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);

        // Schedules hidePopup 4000 ms after the tooltip appears.
        new Handler().postDelayed(() -> hidePopup(), 4000);
    }
}
