/*
 * Drawer toggle for the screen's right drawer that swaps the floating buttons as it opens and
 * closes. On open, the up button slides out, the main button shows its plus icon and slides in,
 * busy is cleared, and the second button slides in only if the main one is shown. On close, the
 * edit icon returns, the second button leaves and the keyboard is hidden. Each slide keeps the
 * scrim transparent without calling super.onDrawerSlide.
 */
package com.belveren.enotes;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.util.KeyboardHelper;

public class MainDrawerToggle extends ActionBarDrawerToggle {

        private DrawerLayout drawerLayout;
        private MainScreen host;

        public MainDrawerToggle(MainScreen host) {
            super(host.getMain(), host.getRightDrawer(), R.string.drawer_open, R.string.drawer_close);
            this.host = host;
            drawerLayout = host.getRightDrawer();
        }


        @Override
        public void onDrawerOpened(View v) {

            host.getFabUp().slideOutHorizontal();
            host.getFab().slideInVertical();
            host.setBusy(false);
            host.getFab().showPlusIcon();
            // isShown is true only when the button and all its ancestors are visible.
            if (host.getFab().isShown()) {
                host.getFab2().slideIn();
            }
            super.onDrawerOpened(v);
        }

        @Override
        public void onDrawerSlide(View v, float perc) {
            drawerLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
        }

        @Override
        public void onDrawerClosed(View v) {
            host.getFab().showEditIcon();
            host.getFab2().slideOutHorizontal();
            new KeyboardHelper(v).hideKeyboard();
            super.onDrawerClosed(v);
        }
    }
