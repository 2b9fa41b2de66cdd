/*
 * Keeps the floating buttons in step with the end drawer: opening it hides the up button, raises
 * the main button with a plus icon and shows the second button, while closing it restores the edit
 * icon, hides the second button and hides the keyboard.
 */
package com.belveren.enotes;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

public class ActionBarToggler extends ActionBarDrawerToggle {
	private DrawerLayout layout;
	private D controller;
	public ActionBarToggler(D controller) {
		super(controller.main(), controller.getEndDrawerLayout(), R.string.drawer_open,
			R.string.drawer_close);
		this.controller = controller;
		layout = controller.getEndDrawerLayout();
	}
	@Override 
	public void onDrawerClosed(View v) {
		controller.getFab().showEditIcon();
		controller.getFab2().hide();
		Utils.hideKeyboard(v);
		super.onDrawerClosed(v);
	}
	@Override public void onDrawerOpened(View v) {
		controller.getFabUp().hide();
		controller.getFab().rise();
		controller.setBackSecondTime(false);
		controller.getFab().showPlusIcon();
		// The second button follows the main one, so it stays hidden when the main button is not
		// shown.
		if (controller.getFab().isShown()) controller.getFab2().show();
		super.onDrawerOpened(v);
	}
	@Override 
	public void onDrawerSlide(View v, float f) {
		// Keep the content visible while the drawer slides
		layout.setScrimColor(0);
	}
}
