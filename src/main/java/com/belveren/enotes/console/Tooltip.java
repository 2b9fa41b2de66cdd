/*
 * Shows a short text in a popup near a view for four seconds. The content view is inflated once in
 * the constructor and reused for every call. showToolTip measures it to center the popup
 * horizontally above the anchor. A Handler message then dismisses it after a delay. If no anchor
 * is given, the text is shown as a toast instead.
 */
package com.belveren.enotes.Console;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveren.enotes.$;
import com.belveren.enotes.R;

public class Tooltip {
    private final Context ctx;
    private final PopupWindow tipWindow;
    private LayoutInflater inflater;
    private View contentView;
    private TextView tv;
    private static int MSG_DISMISS_TOOLTIP = 100;
    /**
     * Built with the no-argument Handler constructor, which binds to the looper of the thread that
     * creates this Tooltip. Construct it on the UI thread.
     */
    Handler handler = new TooltipDismissHandler();

    public Tooltip(Context ctx){
        this.ctx = ctx;
        tipWindow = new PopupWindow(this.ctx);
        inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tooltip_layout, (ViewGroup) null);
        tv = (TextView) contentView.findViewById(R.id.tooltip_text);


     }

    public void showToolTip(View anchor, String text) {

        // With no view to anchor to, the text falls back to $.toast.
        if (anchor == null){
            $.toast(text);
        }else {
            tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

            tipWindow.setOutsideTouchable(true);
            // Not touchable or focusable, so touches pass through to the views below and the popup
            // never takes focus.
            tipWindow.setTouchable(false);
            tipWindow.setFocusable(false);

            tipWindow.setBackgroundDrawable(new BitmapDrawable());
            tipWindow.setContentView(contentView);

            tv.setText(text);


            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect =
                    new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                            + anchor.getHeight());

            contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            int popupHeight = contentView.getMeasuredHeight();
            int popupWidth = contentView.getMeasuredWidth();


            // For example, an anchor at x 100 with width 80 has centerX 140, and a popup 120 wide
            // then starts at x 80. The popup's bottom sits 30dp above the anchor's top.
            int pos_x = anchorRect.centerX() - (popupWidth / 2);
            int pos_y = anchorRect.top - (popupHeight + $.dpToPx(30));


            tipWindow.showAtLocation(anchor, 0, pos_x, pos_y);


            // Each call queues its own dismiss after 4000 ms. A message from an earlier call can
            // therefore close a tooltip shown again sooner than four seconds.
            handler.sendEmptyMessageDelayed(100, 4000);
        }
    }

    public boolean isTooltipShown() {
        if(tipWindow != null && tipWindow.isShowing()){
            return true;
        }
        return false;
    }

    public void dismissTooltip() {
        if(tipWindow != null && tipWindow.isShowing()){
            tipWindow.dismiss();
        }
    }


    class TooltipDismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 100:
                    if(tipWindow != null && tipWindow.isShowing()){
                        tipWindow.dismiss();
                    }
            }
        }

    }

}
