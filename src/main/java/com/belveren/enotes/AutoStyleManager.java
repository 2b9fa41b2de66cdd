/*
 * Drives a styles panel. init looks up the panel, wires its close button, five base-style buttons
 * and a set of material-style buttons, and show makes the panel visible. Each style click calls
 * setStyle or setMaterialStyle, re-renders through mCall and restarts a shared six-second timer
 * whose AutoCloseRunnable hides the panel, so the panel closes after six seconds without a click.
 * init must run before show, since it assigns the views and controller that the other methods use.
 */
package com.belveren.enotes;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AutoStyleManager {
	/**
	 * Delay in milliseconds before the panel hides itself.
	 */
	private static final int timeToClose = 6000;
	private ImageView btClose;
	private LinearLayout llStyles;
	private D controller;
	private M activity;
    private Handler handler = new Handler();
    private final Runnable autocloseTask = new AutoCloseRunnable();

	/**
	 * Cancels any pending close before posting a new one, so only one close is queued and each
	 * call restarts the full 6000 ms wait; without the removal an earlier post would hide the
	 * panel early.
	 */
	private void autoclose() {
        handler.removeCallbacks(autocloseTask);
        handler.postDelayed(autocloseTask, timeToClose);
	}
	public void show() {
		llStyles.setVisibility(View.VISIBLE);
		autoclose();
	}
	public void hide() {
		// Any failure is ignored, including a call before init has assigned llStyles, so hide
		// never throws to its caller.
		try{
			llStyles.setVisibility(View.GONE);
		}catch(Throwable t) {
			
		}
	}
	// Picks the base style matching the material variant, then re-renders
	private void mCall(D controller) {
		// The material style decides the base style: "teal-light" ends with -light, so White is
		// set; "teal" is non-empty, so Night is set; an empty value leaves whatever style the
		// caller just set.
		if ( O.i().getMaterialStyle().endsWith("-light")) {
			O.i().setStyle(controller, "White");
		}else
		if (!TextUtils.isEmpty(O.i().getMaterialStyle())) {
			O.i().setStyle(controller, "Night");
		}
		controller.main().wvRender();
		controller.main().loadGlobalIndex();
		autoclose();
	}
	class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AutoStyleManager.this.hide();
		}		
	}
	class StyleClickListener implements View.OnClickListener {
		private final String name;
		StyleClickListener(String styleName) {
			this.name = styleName;
		}
		@Override
		public void onClick(View v) {
			// Clearing the material style first makes mCall skip both branches, so the base style
			// named here is kept rather than replaced by White or Night.
			O.i().setMaterialStyle("");
			controller.wvHTML().turnOnReturnWVPosition();
			O.i().setStyle(controller, name);
			mCall(controller);
		}		
	}
	class MaterialStyleClickListener implements View.OnClickListener {
		private final String style;
		MaterialStyleClickListener(String value) {
			this.style = value;
		}
		@Override
		public void onClick(View v) {
			// Without a licence the click does nothing: no style change, no re-render and no
			// restart of the close timer.
			if (!O.i().isLicenceGiven()) return;
			controller.wvHTML().turnOnReturnWVPosition();
			O.i().setMaterialStyle(this.style);
			mCall(controller);
		}		
	}
	private View.OnClickListener materialStyleListener(String value) {
		return new MaterialStyleClickListener(value);
	}
	private View.OnClickListener styleListener(String value) {
		return new StyleClickListener(value);
	}
	/**
	 * Stores the controller and activity the listeners rely on; each listener holds only its style
	 * string and reads the controller field when clicked.
	 */
	public void init(D controller) {
		this.controller = controller;	
		activity = this.controller.main();
		this.llStyles = (LinearLayout)activity.findViewById(R.id.llStyles);
		this.btClose = (ImageView)activity.findViewById(R.id.btCloseStyle);
		btClose.setOnClickListener(new CloseClickListener());
		activity.findViewById(R.id.btWhiteStyle).setOnClickListener(styleListener("White"));
		activity.findViewById(R.id.btDayStyle).setOnClickListener(styleListener("Day"));
		activity.findViewById(R.id.btNightStyle).setOnClickListener(styleListener("Night"));
		activity.findViewById(R.id.btBlackStyle).setOnClickListener(styleListener("Black"));
		activity.findViewById(R.id.btUserStyle).setOnClickListener(styleListener("User"));
		activity.findViewById(R.id.btBlue).setOnClickListener(materialStyleListener("blue"));			
		activity.findViewById(R.id.btBlueLight).setOnClickListener(materialStyleListener("blue-light"));			
		activity.findViewById(R.id.btTeal).setOnClickListener(materialStyleListener("teal"));			
		activity.findViewById(R.id.btTealLight).setOnClickListener(materialStyleListener("teal-light"));			
		activity.findViewById(R.id.btBrown).setOnClickListener(materialStyleListener("brown"));			
		activity.findViewById(R.id.btBrownLight).setOnClickListener(materialStyleListener("brown-light"));			
		activity.findViewById(R.id.btBluegreyLight).setOnClickListener(materialStyleListener("bluegrey-light"));			
		activity.findViewById(R.id.btBluegrey).setOnClickListener(materialStyleListener("bluegrey"));			
		activity.findViewById(R.id.btIndigo).setOnClickListener(materialStyleListener("indigo"));			
		activity.findViewById(R.id.btIndigoLight).setOnClickListener(materialStyleListener("indigo-light"));			
		activity.findViewById(R.id.btCyan).setOnClickListener(materialStyleListener("cyan"));			
		activity.findViewById(R.id.btCyanLight).setOnClickListener(materialStyleListener("cyan-light"));			
		activity.findViewById(R.id.btLightBlue).setOnClickListener(materialStyleListener("lightblue"));			
		activity.findViewById(R.id.btLightBlueLight).setOnClickListener(materialStyleListener("lightblue-light"));			
		activity.findViewById(R.id.btGreen).setOnClickListener(materialStyleListener("green"));			
		activity.findViewById(R.id.btGreenLight).setOnClickListener(materialStyleListener("green-light"));			
		activity.findViewById(R.id.btGreyLight).setOnClickListener(materialStyleListener("grey-light"));			
		activity.findViewById(R.id.btGrey).setOnClickListener(materialStyleListener("grey"));			
		activity.findViewById(R.id.btRed).setOnClickListener(materialStyleListener("red"));			
		activity.findViewById(R.id.btRedLight).setOnClickListener(materialStyleListener("red-light"));			
		activity.findViewById(R.id.btPink).setOnClickListener(materialStyleListener("pink"));			
		activity.findViewById(R.id.btPinkLight).setOnClickListener(materialStyleListener("pink-light"));			
		activity.findViewById(R.id.btDeeppurple).setOnClickListener(materialStyleListener("deeppurple"));			
		activity.findViewById(R.id.btDeeppurpleLight).setOnClickListener(materialStyleListener("deeppurple-light"));			
	}
	/**
	 * Posted by autoclose; it hides the panel once the delay passes with no newer click or show.
	 */
	class AutoCloseRunnable implements Runnable {
		@Override
		public void run() {
			AutoStyleManager.this.hide();
		}
	}
}
