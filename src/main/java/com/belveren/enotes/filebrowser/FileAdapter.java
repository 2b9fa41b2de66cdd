/*
 * Binds each FileEntry to a drawer_list_item row in the file drawer list. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag. It then builds a styled name with wrap points
 * and tinted underscores and extension, and sets colours, icon, background and typeface from the
 * entry and from AppPreferences. Folder rows show only the name and icon; other rows may add a
 * date-and-size line and, for text notes, a header preview. The adapter reads the list it was
 * given, so a caller that changes entries in that list and calls notifyDataSetChanged sees the
 * change on the next bind.
 */
package com.belveren.enotes.filebrowser;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveren.enotes.R;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<FileEntry> {
    /**
     * Shared by every adapter instance; gives year, month and day, then 24-hour time, each field
     * zero-padded.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private final String directoryPath;
    private final Activity activity;


    /**
     * The same list object passed to super; getItem and getCount read it directly, so callers
     * change its contents rather than replacing it.
     */
    private final ArrayList<FileEntry> entries;


    /**
     * Holds the four child views found once per inflated row, so a recycled row is rebound without
     * looking them up again.
     */
    private static class ViewHolder {
        TextView dateView;
        ImageView iconView;
        TextView briefView;
        TextView titleView;

        ViewHolder(View row) {
            titleView = row.findViewById(R.id.text1);
            briefView = row.findViewById(R.id.brief_content);
            iconView = row.findViewById(R.id.dv_icon);
            dateView = row.findViewById(R.id.datestamp);
        }

    }



    public FileAdapter(Activity activity, ArrayList<FileEntry> entries, String directoryPath) {
        super(activity, R.layout.drawer_list_item, entries);
        this.directoryPath = directoryPath;
        this.activity = activity;
        this.entries = entries;
    }

    /**
     * Reads the shared list directly; an index outside 0..size-1 throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    @Override
    public FileEntry getItem(int n) {
        return entries.get(n);
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry item = getItem(position);

        int type = item.getType();

        // Zero-width spaces let long names wrap at dots and underscores
        SpannableString fileNameS = new SpannableString(item.getName().replace(".", "\u200B.").replace("_", "_\u200B"));

        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated with a new
        // holder. Otherwise the tagged holder is reused, and any property not set below keeps the
        // value from the row's previous item.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, null, true);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The loop scans the already expanded string, so its indexes match the span positions.
        // Example: "my_note.txt" becomes "my_", ZWSP, "note", ZWSP, ".txt", and index 2 is tinted.
        if ((type == FileEntry.TYPE_TEXT || type == FileEntry.TYPE_TEXTHIDDEN || type == FileEntry.TYPE_FOLDER)) {
            for (int i = 0; i < fileNameS.length(); i++) {
                if (fileNameS.charAt(i) == '_') {
                    fileNameS.setSpan(new ForegroundColorSpan(0xff657b83), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        // A zero-width space sits before each dot, so the span starts at the dot itself. In the
        // example above lastDot is 9 and the span covers 9 to 13, which is ".txt". A name without
        // a dot gets no span.
        if (type != FileEntry.TYPE_FOLDER) {
            int lastDot = fileNameS.toString().lastIndexOf('.');
            if (lastDot > -1) {
                fileNameS.setSpan(new ForegroundColorSpan(0xff657b83), lastDot, fileNameS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.titleView.setText(fileNameS);
        // With hidden files shown, names starting with "." are dimmed in both title and icon,
        // while ".." is drawn like a normal entry; when the preference is off, neither colour is
        // set here.
        if (AppPreferences.getInstance().isShowHiddenFiles()) {
            if (!item.getName().startsWith(".") || item.getName().equals("..")) {
                holder.titleView.setTextColor(0xFFFFFFFF);
                holder.iconView.setColorFilter(0xFFFFFFFF);
            } else {
                holder.titleView.setTextColor(0xFF93A1A1);
                holder.iconView.setColorFilter(0xFF93A1A1);
            }

        }


        holder.iconView.setImageResource(item.getIcon());
        row.setBackgroundColor(item.getBackgroundColor());

        // Reset first, since a recycled row may still carry bold or bold italic from its previous
        // item.
        holder.titleView.setTypeface(null, Typeface.NORMAL);


        // en_replay1 is the icon FileListLoader.highlightPath sets, so that row's title turns bold
        // italic.
        if (item.getIcon() == R.drawable.en_replay1) {
            holder.titleView.setTypeface(null, Typeface.BOLD_ITALIC);
        }


        // The bold set here for folders replaces the bold italic set above.
        if (type == FileEntry.TYPE_FOLDER) {
            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.dateView.setVisibility(View.GONE);
            holder.briefView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {

            if (AppPreferences.getInstance().isShowLastModified()) {
                holder.dateView.setVisibility(View.VISIBLE);
                // Thresholds are powers of 1024. 500 gives "500 B", 1536 gives "1.50 KiB" and
                // 3145728 gives "3.00 MiB".
                float sizeBytes = (float) item.getSize();

                String metaData;
                if (sizeBytes < 1024) {
                    metaData = String.format("%.0f B", sizeBytes);
                } else if (sizeBytes < 1024 * 1024) {
                    metaData = String.format("%.2f KiB", sizeBytes / 1024);
                } else {
                    metaData = String.format("%.2f MiB", sizeBytes / (1024 * 1024));
                }

                metaData = dateFormat.format(item.getModified()) + "   " + metaData;

                holder.dateView.setText(metaData);

            } else {
                holder.dateView.setVisibility(View.GONE);
            }

            // Shown only for plain and hidden text notes when the preview preference is on; a
            // NoteFile is built from the adapter's directory and the entry name each time the row
            // is bound.
            if ((type == FileEntry.TYPE_TEXT || type == FileEntry.TYPE_TEXTHIDDEN) && AppPreferences.getInstance().isPreviewInFm()) {
                holder.briefView.setVisibility(View.VISIBLE);
                holder.briefView.setText(new NoteFile(directoryPath, item.getName()).readHeader());
            } else {
                holder.briefView.setVisibility(View.GONE);
            }
        }


        return row;
    }


}
