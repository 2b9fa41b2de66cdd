/*
 * Turns each Component into a row view and reuses recycled row views when the list offers them.
 * Each bind resets the row's text, visibility, click listener and background from the item and its
 * position. Rows of type 1 show only a title. All other rows also show the subtitle and the delete
 * control.
 */
package com.belveren.enotes.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.util.CacheDirs;

import java.io.File;
import java.util.List;

/**
 * Adapter for {@link Component} rows. The row's delete button copies the subtitle
 * to the clipboard and deletes the file named by the title.
 */
public class ComponentAdapter extends ArrayAdapter<Component> {

    public ComponentAdapter(Context context, int resource, List<Component> items) {
        super(context, resource, items);
    }

    /**
     * The steps run in this order: copy to the clipboard, delete the file under CacheDirs'
     * directory, then remove the item from the adapter. notifyDataSetChanged then rebinds the
     * rows, so rows below the removed one move up and get new positions.
     */
    private void deleteItem(int position, View v) {
        Component aItem = getItem(position);
        EnotesApp.copyToClipboard(aItem.getSubtitle());
        new File(CacheDirs.INSTANCE.getEpsilonDir(), aItem.getTitle()).delete();
        remove(getItem(position));
        notifyDataSetChanged();
        EnotesApp.showError("Copied to Clipboard and deleted!");
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row gets no layout parameters from the list;
            // the matching lint warning is suppressed above.
            v = vi.inflate(R.layout.component, null);
        }

        Component item = getItem(position);

        TextView title = v.findViewById(R.id.comp_title);
        TextView subtitle = v.findViewById(R.id.comp_subtitle);
        TextView delete = v.findViewById(R.id.component_delete);
        // The listener is set again on every bind, because a recycled view may still carry a
        // listener captured for an older position.
        delete.setOnClickListener(aView -> deleteItem(position, aView));

        if (item.getType() == 1) {
            EnotesApp.hideView(subtitle);
            EnotesApp.hideView(delete);
        } else {
            // The else branch has to restore visibility, because a recycled view may come from a
            // type-1 row whose subtitle and delete control were hidden.
            subtitle.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }

        title.setText(item.getTitle());
        subtitle.setText(item.getSubtitle());

        // Odd and even positions get two different fixed background colours, which stripes the
        // list. Position 3 takes the first colour and position 4 the second.
        if ((position & 1) == 1) {
            v.setBackgroundColor(0xFF134569);
        } else {
            v.setBackgroundColor(0xFF15504C);
        }
        return v;
    }
}
