/*
 * Shows a scrollable list of strings inside a BaseDialog, optionally with an icon left of each
 * entry. showList stores the items and the listener, shows the dialog, then attaches a ListView.
 * The ListView's adapter reads items and icons through the getters each time a row is drawn.
 * Tapping a row dismisses the dialog and then reports that row's position to the listener.
 */
package com.belveren.enotes.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belveren.enotes.R;

final public class ListDialog extends BaseDialog {

    public ListDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public final class ListAdapter extends BaseAdapter {
        private final int padding;

        public ListAdapter() {
            // 10 dp is converted to pixels once per adapter and reused as the top and bottom
            // padding of every row.
            this.padding = (int) ViewUtilsKt.dpToPx(getActivity(), 10);
        }

        public int getCount() {
            return getItems().length;
        }

        public Object getItem(int position) {
            return getItems()[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh TextView is built for every row; convertView is never reused.
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextColor(ViewUtilsKt.getColorResource(getActivity(), R.color.white));
            // With icons set, three leading spaces keep the text clear of the icon. If there are
            // fewer icons than items, the later rows get no icon but stay indented.
            textView.setText(getIcons() == null ? getItems()[position] : "   " + getItems()[position]);
            if (getIcons() != null) {
                Integer[] icons = getIcons();

                if (position < icons.length) {
                    icons = getIcons();

                    ViewUtilsKt.setLeftIcon(textView, icons[position]);
                }
            }

            textView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The dialog closes before the listener runs, so any follow-up UI the listener
                    // opens appears after this dialog is gone.
                    getDialog().dismiss();
                    getCallback().onItemSelected(position);
                }
            });
            return textView;
        }
    }

    public interface Listener {
        void onItemSelected(int position);
    }

    private final Activity activity;

    public final Activity getActivity() {
        return activity;
    }

    public String[] items;
    public String[] getItems() {
        return this.items;
    }

    private Integer[] icons;
    public Integer[] getIcons() {
        return this.icons;
    }

    /**
     * Icons are read when rows are drawn, so set them before showList.
     */
    public final void setIcons(Integer[] icons) {
        this.icons = icons;
    }

    public Listener callback;

    public Listener getCallback() {
        return this.callback;
    }

    public final void showList(String[] list, Listener callback) {
        this.items = list;
        this.callback = callback;
        this.show();
        ListView listView = new ListView(this.activity);
        this.addSubView(listView);
        listView.setAdapter(new ListAdapter());
        listView.setScrollBarFadeDuration(2000);
        listView.setVerticalScrollBarEnabled(true);
        listView.setScrollbarFadingEnabled(true);
    }

}
