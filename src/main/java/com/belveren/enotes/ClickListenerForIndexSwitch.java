/*
 * On tap, shows a toast when O.i().isStartWithDrawer() is true; otherwise flips jumpToIndexToggle
 * and turns the tapped button on or off to match isJumpToIndexFile.
 */
package com.belveren.enotes;

import android.view.View;

public class ClickListenerForIndexSwitch implements View.OnClickListener {

    private D host;

    /**
     * Must be called first: it registers this listener on efv and stores the host used by turnOn
     * and turnOff. efv must be a FileNavigatorButton, or the casts in onClick fail.
     */
    public void setD(D h, View efv){
        efv.setOnClickListener(this);
        host=h;
    }

    @Override
    public void onClick(View view) {
        if(O.i().isStartWithDrawer()) {
            $.toast($.string(R.string.msg_disabl_start_with_drawer));
        } else {
            O.i().jumpToIndexToggle();
            if (O.i().isJumpToIndexFile()) {
                ((FileNavigatorButton) view).turnOn(host, "Index is ON");
            } else {
                ((FileNavigatorButton) view).turnOff(host, "Index is OFF");
            }
        }
    }

}
