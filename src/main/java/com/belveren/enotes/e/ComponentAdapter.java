/*
 * Binds Component items to list rows, hiding the subtitle and delete control for items of type 1.
 * Tapping delete copies the subtitle to the clipboard, deletes the file named by the title under
 * C.PATH_TO_BUFFER, removes the item and refreshes the list.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belveren.enotes.$;
import com.belveren.enotes.C;
import com.belveren.enotes.R;

import java.io.File;
import java.util.List;

public class ComponentAdapter extends ArrayAdapter<Component> {

    class DeleteClickListener implements View.OnClickListener {

        private final ComponentAdapter adapter = ComponentAdapter.this;
        private final int position;

        @Override
        public void onClick(View v) {
            // position is fixed when the row is bound, and getView attaches a new listener on
            // every bind, so it refers to the item the row currently shows.
            Component cmp = adapter.getItem(position);
            $.clipboard(cmp.getSubtitle());
            new File(C.PATH_TO_BUFFER, cmp.getTitle()).delete();
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
            $.toast("Copied to Clipboard and deleted!");
        }

        DeleteClickListener(int position) {
            this.position = position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = convertView;

        // Only a null convertView inflates a new layout; recycled rows get their visibility,
        // texts, listener and background all reset below.
        if (theView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            theView = vi.inflate(R.layout.component, null);
        }

        Component cmp = getItem(position);

        TextView title = (TextView) theView.findViewById(R.id.comp_title);
        TextView subtitle = (TextView) theView.findViewById(R.id.comp_subtitle);
        TextView delete = (TextView) theView.findViewById(R.id.component_delete);

        delete.setOnClickListener(new DeleteClickListener(position));

        if (cmp.getType() == 1) {
            $.hide(subtitle);
            $.hide(delete);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }

        title.setText(cmp.getTitle());
        subtitle.setText(cmp.getSubtitle());

        // Rows alternate colors by the low bit of position: position 3 takes the first color and
        // position 4 the second.
        if ((position & 1) == 1) {
            theView.setBackgroundColor(0xff134569);
        } else {
            theView.setBackgroundColor(0xff15504c);
        }

        return theView;
    }


    public ComponentAdapter(Context context, int resource, List<Component> objects) {
        super(context, resource, objects);
    }

}
