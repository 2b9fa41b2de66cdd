package com.belveren.enotes;

import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.util.KeyboardHelper;

/**
 * Tied to the right drawer. Overrides adjust the fab buttons before delegating to super.
 */
public class MainDrawerToggle extends b_2 {

        private DrawerLayout drawerLayout;
        private MainScreen host;

        public MainDrawerToggle(MainScreen host) {
            super(host.getMain(), host.getRightDrawer(), R.string.drawer_open, R.string.drawer_close);
            this.host = host;
            drawerLayout = host.getRightDrawer();
        }


        @Override
        public void b(View v) {

            host.getFabUp().x();
            host.getFab().z();
            host.setBusy(false);
            host.getFab().D();
            // fab2 is only handled while fab is shown.
            if (host.getFab().isShown()) {
                host.getFab2().A();
            }
            super.b(v);
        }

        @Override
        public void c(View v, float perc) {
            // The scrim is reset to transparent on every call; super is not invoked.
            drawerLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
        }

        @Override
        public void d(View v) {
            host.getFab().C();
            host.getFab2().x();
            new KeyboardHelper(v).hideKeyboard();
            super.d(v);
        }
    }
