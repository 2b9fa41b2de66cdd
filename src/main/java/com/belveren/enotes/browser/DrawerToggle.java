/*
 * Extends the drawer toggle so that, while the drawer slides, a side panel moves sideways by the
 * drawer's visible width and the drawer view is raised above its siblings. The panel comes from
 * setSidePanel, which also registers this object as the drawer listener, so slide callbacks begin
 * only once the panel exists.
 */
package com.belveren.enotes.browser;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggle extends ActionBarDrawerToggle {
    DrawerLayout drawerLayout;
    LinearLayout sidePanel;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // Pixels of the drawer now on screen. For example, a width of 300 at slideOffset 0.5 gives
        // 150, which becomes the panel's translation.
        float offset = drawerView.getWidth() * slideOffset;

        sidePanel.setTranslationX(offset);
        // Raising the drawer and requesting layout keeps it drawn above the shifted panel.
        drawerLayout.bringChildToFront(drawerView);
        drawerLayout.requestLayout();
    }

    public DrawerToggle setSidePanel(LinearLayout panel) {
        this.sidePanel = panel;
        drawerLayout.setDrawerListener(this);
        return this;
    }
}
