/*
 * Lists a folder's visible entries for a RecyclerView: folders first, then files, each group
 * sorted without regard to case, with a ".." row for going up. The listing, the current folder and
 * both listeners are static. Each new adapter therefore replaces what earlier adapters and their
 * view holders use, and a row click reports currentDir joined with the tapped name. The
 * constructor canonicalizes the requested folder, applies two jumps around /storage/emulated based
 * on the previous currentDir, lists the folder, and only then updates currentDir. Each row's color
 * and icon depend on whether its path is a directory.
 */
package com.belveren.fmlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.R;
import com.belveren.enotes.util.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    private static String[] entries;
    private static PathClickListener clickListener;
    private static PathLongClickListener longClickListener;
    private Context context;
    private static final Comparator<String> IGNORE_CASE_ORDER = String::compareToIgnoreCase;
    public static String currentDir = "";

    public static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView fileName;
        public ImageView icon;
        public LinearLayout itemLayout;

        public FileViewHolder(LinearLayout v) {
            super(v);
            fileName = v.findViewById(R.id.tv_fm_filename);
            icon = v.findViewById(R.id.iv_fm_icon);
            itemLayout = v.findViewById(R.id.ll_fm_item);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For the up row this gives, for example, /storage/emulated/0/.., which the next
            // adapter canonicalizes.
            clickListener.onPathClicked(currentDir + File.separator + entries[getAdapterPosition()]);
        }

        @Override
        public boolean onLongClick(View view) {
            longClickListener.onPathLongClicked(currentDir + File.separator + entries[getAdapterPosition()]);
            // Consumed, so the tap does not follow when the finger lifts.
            return true;
        }
    }


    public FileListAdapter(Context context,
                           String startDir,
                           TextView heading,
                           PathClickListener clickListener,
                           PathLongClickListener longClickListener) {
        this.context = context;

        String dir ;

        try {
            dir = new File(startDir).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            // If canonicalizing fails, /storage is listed instead of the requested folder.
            dir = "/storage";
        }

        // Both tests read currentDir before it is replaced below, so they see the folder shown by
        // the previous adapter.
        if (!(dir.equalsIgnoreCase("/storage/emulated") && currentDir.startsWith("/storage/emulated"))) {
            if ((dir.equalsIgnoreCase("/storage/emulated") && currentDir.equalsIgnoreCase("/storage"))) {
                // Going down from /storage into /storage/emulated skips past it to the external
                // dir.
                dir = CacheDirs.INSTANCE.getExternalDir().toString();
            }
        } else {
            // Going up from inside /storage/emulated skips straight to /storage.
            dir = "/storage";
        }

        entries = listEntries(dir);

        currentDir = dir;

        FileListAdapter.clickListener = clickListener;
        FileListAdapter.longClickListener = longClickListener;

        heading.setText(dir);
    }

    public String[] listEntries(String dirname) {
        File folder = new File(dirname);
        if (!folder.isDirectory()) {
            // A path that is not a directory gives one row with an empty name, not an empty list.
            return new String[]{""};
        }
        File[] list = folder.listFiles();
        if (list == null) {
            list = new File[0];
        }

        // These sets sort with compareToIgnoreCase, so names that differ only in case collapse
        // into one, and the first one seen is kept.
        TreeSet<String> files = new TreeSet<>(IGNORE_CASE_ORDER);
        TreeSet<String> dirs = new TreeSet<>(IGNORE_CASE_ORDER);

        for (File file : list) {
            String name = file.getName();
            // Names starting with a dot are hidden, and everything that is not a regular file is
            // grouped with the folders.
            if (!name.startsWith(".")) {
                if (file.isFile()) {
                    files.add(name);
                } else {
                    dirs.add(name);
                }
            }
        }


        List<String> names;

        // /storage is treated as the top, so it gets no up row. For example, a folder holding
        // Notes, archive and b.txt lists .., archive, Notes, b.txt.
        if(dirname.equalsIgnoreCase("/storage")){
            names = new ArrayList<>(dirs.size() + files.size());
        } else {
            names = new ArrayList<>(dirs.size() + files.size() + 1);
            names.add("..");
        }

        for (String dir : dirs) {
            names.add(dir);
        }

        for (String file : files) {
            names.add(file);
        }

        return names.toArray(new String[0]);
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        holder.fileName.setText(entries[position]);

        File file = new File(currentDir, entries[position]);

        // Directory rows get the lighter background and a folder icon. All other rows get the dark
        // background and the file icon.
        if (file.isDirectory()) {
            holder.itemLayout.setBackgroundColor(0xFF586E75);
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_folder_open_white_24dp));
        } else {
            holder.itemLayout.setBackgroundColor(0xFF002B36);
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.en_footnote));
        }

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm_item, parent, false);

        return new FileViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    public interface PathClickListener {
        void onPathClicked(String path);
    }

    public interface PathLongClickListener {
        void onPathLongClicked(String path);
    }
}
