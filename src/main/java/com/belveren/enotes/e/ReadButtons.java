/*
 * Builds one row of the editor's symbol bar from stored preferences. read picks a row number
 * starting from the shared G.sbNumberRow, moving to neighbouring rows when forced or when a row is
 * empty. It colours the bar for that row and splits the row's stored definition into entries. Each
 * entry becomes a TextView tagged with a ButtonOps, which the click and long-click listeners run.
 * The scroll offset of the row being left is saved in G.sbPositions. The new row is then scrolled
 * to the left or back to its saved offset by a posted Runnable.
 */
package com.belveren.enotes.e;

import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.$;
import com.belveren.enotes.Fa;
import com.belveren.enotes.G;
import com.belveren.enotes.O;
import com.belveren.enotes.R;

public class ReadButtons {

	private final boolean buttonHeight;
	private final Dt editorHost;
	private final HorizontalScrollView hsLaout;

	private TextView switcher;
	
	private final static int _4PX = $.dpToPx(4);

	ReadButtons(Dt editorHost) {
		// Read once per instance. When "sb_tall" is false, the switcher gets no vertical padding
		// in read.
		buttonHeight = (Boolean)$.load("sb_tall", new Boolean(true));
		this.editorHost = editorHost;
		hsLaout = editorHost.getSymbolBar();
	}

	// runs a command as if its button had been tapped:
	public void sendCommand(String command) {
		// The command is passed as both label and content, with both numbers 0.
		ButtonOps butt = new ButtonOps(editorHost, command, command, 0, 0);
		butt.run();
	}

	public void readback() {
		// Forced and backwards, so this moves to the previous non-empty row, or stops at row 0.
		read(true, true);
	}

	public void read(boolean force) {
		read(force, false);
	}

	/**
	 * Reads a symbol bar row from preferences and creates its buttons.
	 * 
	 * @param force
	 *            switch to the neighbouring row; empty rows other than the first one are skipped
	 * @param readBack
	 *            switch to the previous row instead of the next one
	 */
	private void read(boolean force, boolean readBack) {

		// The switcher is fetched again on each read rather than cached at construction.
		switcher = editorHost.tvSBSwitcher();

		int rowNo = (Integer) G.sbNumberRow;

		// With readAgain false, stored defaults are written only if they have not been applied
		// before, so the loads below find values.
		PreferenceManager.setDefaultValues($.app,
				R.xml.preferences, false);

		// The current row's glyphs, so a non-forced read stays on that row when it has any.
		String glyphs = (String) $.load(rowNo == 0 ? "glyphs" : "glyphs" + rowNo, "");

		int buttonsTextSize = Integer.parseInt((String) $.load(
				"sb_button_size", "10"));
        // The size is stored as a string. Values outside 0..40 fall back to 10, e.g. 50 becomes
        // 10. The same number is used as the dp horizontal padding.
        if (buttonsTextSize > 40 || buttonsTextSize < 0) buttonsTextSize = 10;

        TextView tv = (TextView) editorHost.edit().findViewById(R.id.tv_switch_symbols);
		if (!buttonHeight) {
			tv.setPadding($.dpToPx(buttonsTextSize), 0, $.dpToPx(buttonsTextSize), 0);
		} else {
			tv.setPadding($.dpToPx(buttonsTextSize), _4PX, $.dpToPx(buttonsTextSize), $.dpToPx(4));
		}
		
		// Kept because rowNo changes in the loop, while the scroll offset must be saved under the
		// row that is being left.
		int rowNoOriginal = rowNo;
		
		int color;
		int switcherIcon;
		// Each pass advances when forced or when the current row is empty, wrapping 5 to 0 forward
		// and 0 to 5 back. The loop ends at the first non-empty row, or at row 0 even if it is
		// empty. Example: on row 3, forced forward, with rows 4 and 5 empty, it visits 4, then 5,
		// then stops at 0.
		do {
			if (force || TextUtils.isEmpty(glyphs)) {
				if (readBack) {
					rowNo--;
					if (rowNo < 0)
						rowNo = 5;
				} else {
					rowNo++;
					if (rowNo > 5)
						rowNo = 0;
				}
			}
	
			String id;
			switch (rowNo) {
			case 0:
				color = 0xff586e75;
				id = "glyphs";
				switcherIcon = R.drawable.en_1;
				break;
			case 1:
				color = 0xff6c71c4;
				id = "glyphs1";
				switcherIcon = R.drawable.en_2;
				break;
			case 2:
				color = 0xff268bd2;
				id = "glyphs2";
				switcherIcon = R.drawable.en_3;
				break;
			case 3:
				color = 0xff859900;
				id = "glyphs3";
				switcherIcon = R.drawable.en_4;
				break;
			case 4:
				color = 0xffb58900;
				id = "glyphs4";
				switcherIcon = R.drawable.en_5;
				break;
			case 5:
				color = 0xffdc322f;
				id = "glyphs5";
				switcherIcon = R.drawable.en_6;
				break;
			default:
				color = 0xff002b36;
				id = "glyphs6";
				switcherIcon = R.drawable.en_1;
				break;
			}
	
			// The "black" style replaces every row colour with one fixed colour.
			if (O.i().getCurrentStyleName()
					.equalsIgnoreCase("black")) {
				color = 0xff444444;
			}
			
			glyphs = (String) $.load(id, "");
		} while (rowNo != 0 && TextUtils.isEmpty(glyphs));

		// Stored so the next read starts from the row shown now.
		G.sbNumberRow = new Integer(rowNo);

		// Splits on commas not preceded by two backslashes. The loop below turns an escaped comma
		// back into a comma. Example: x\\,y,z gives the entries x,y and z.
		String[] arr = glyphs.split("(?<!\\\\\\\\),");

		for (int i=0; i<arr.length; i++) {
			arr[i]=arr[i].replace("\\\\,",",");
			arr[i]=arr[i].replace("\\\\n","  \n");
			arr[i]=arr[i].replace("\\\\r","\n");
		}
		
		LinearLayout l = (LinearLayout) editorHost.edit()
				.findViewById(R.id.etbtSymbolLine);
		
		// Taken before the views are removed, while the old row is still laid out.
		G.sbPositions[rowNoOriginal] = hsLaout.getScrollX();

		l.removeAllViews();
		l.setBackgroundColor(color);
		hsLaout.setBackgroundColor(color);
		// ANDing the alpha byte with 0x88 keeps the row colour but makes the switcher translucent;
		// an opaque colour gets alpha 0x88.
		switcher.setBackgroundColor(color&0x88ffffff);
		switcher.setCompoundDrawablesWithIntrinsicBounds(switcherIcon, 0, 0, 0);

		for (int i=0; i<arr.length; i++) {
			String s=arr[i];
			int num=0;
			TextView b = new TextView(editorHost.edit());
			b.setTextColor(0xffffffff);
			int textPadding=$.dpToPx(buttonsTextSize);
			b.setPadding(textPadding, 0, textPadding, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			b.setLayoutParams(lp);
			
			try {
				String[] segs = arr[i].split(":");
				// An entry of the form label:number:content splits off its label only if the label
				// is an "fa-" name or at most 4 characters long. If the second part is not a
				// number, parseInt throws and the catch keeps num 0. By then the label and the
				// shortened content are already set, e.g. "ab:xy" gives label ab and content xy.
				if (segs.length>1 && (segs[0].matches("fa\\-[\\w\\d\\-]+") || segs[0].length()<=4)) {
					s = segs[0];
					arr[i] = arr[i].substring(arr[i].indexOf(":")+1);
					if (segs.length>=2) {
						num = Integer.parseInt(segs[1]);
						arr[i] = arr[i].substring(arr[i].indexOf(":")+1);
					}
				} 
			} catch (Exception e){}

			// Paired brackets or quotes with no number given get 1 instead of 0.
			if ((arr[i].equals("[]") || arr[i].equals("()") || arr[i].equals("{}") || 
				 arr[i].equals("<>") || arr[i].equals("\"\"") || arr[i].equals("''"))
				 && num==0) num=1;
			
			ButtonOps butt = new ButtonOps(editorHost, s, arr[i], num, 0);
			b.setTag(butt);
			// An "fa" icon wins over a drawable icon. Any default text is applied afterwards and
			// sets the text size to 25.
			if (butt.getFa() != null) {
				Fa.fillTV(b, butt.getFa());
				b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else if (butt.getIcon() != -1){
				b.setCompoundDrawablesWithIntrinsicBounds(butt.getIcon(), 0, 0, 0);
			}
				
			String defText=butt.getDefText();
			if (!TextUtils.isEmpty(defText)) { 
				b.setText(defText);
				b.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			}
			
			b.setOnClickListener(new ClickListener());
			b.setOnLongClickListener(new LongClickListener());
			
			l.addView(b);
		}

		// Both scrolls are posted rather than done at once, so they run after this call has
		// returned and the new buttons have been added.
		if ((Boolean) $.load("sb_reset", new Boolean(false))) 
			new Handler().post(new ScrollHomeTask());
		else {
			new Handler().postDelayed(new ScrollRestoreTask(rowNo), 5);
		}
	}

	class ClickListener implements  View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object o = ((TextView)v).getTag();
			if (o instanceof ButtonOps) {
				((ButtonOps)o).run();
			}
		}
	}
	
	/**
	 * Returning true consumes the long press, so no click is delivered after it.
	 */
	class LongClickListener implements  View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
					
			if (v.getTag() instanceof ButtonOps) {
				String hint = ((ButtonOps)v.getTag()).hint();
				if (hint != null ) toast(v, hint);
				((ButtonOps)v.getTag()).longRun();
			}
			
			return true;
		}
		
	}
	
	class ScrollHomeTask implements Runnable { 
		public void run() { 
			hsLaout.fullScroll(View.FOCUS_LEFT);
		} 

	} 
	
	class ScrollRestoreTask implements Runnable { 

		/**
		 * The row chosen by the read that posted this task.
		 */
		private final int rowNo;
		
		ScrollRestoreTask(int rowNo) {
			this.rowNo = rowNo;
			
		}
		
		public void run() { 
			hsLaout.scrollTo(G.sbPositions[rowNo], 0);
		} 

	}

	private void toast(View b, String msg) {
		$.toastP(editorHost.edit(), b, msg);
	}


}
