package com.belveren.fmlib;

import android.content.Context;
import android.os.Environment;
import com.belveren.enotes.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class FMAdapter extends RecyclerView.Adapter {

    private static final Comparator<String> IGNORE_CASE = new IgnoreCaseComparator ();

    public static String directory = "";
    /**
     * Dataset and directory are static, so every adapter and holder shares them. A new adapter
     * replaces the list that existing holders read.
     */
    private static String[] mDataset;

    private static OnShareClickedListener callBack;
    private static OnShareLongClickedListener longCallBack;

    private Context context;



    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // each data item is just a string in this case
        public TextView mTextView;
        public ImageView mIcon;
        public LinearLayout mLayout;

        @Override
        public boolean onLongClick(View view) {
            // long click
            String selection = directory + File.separator + mDataset[getPosition()];
            FMAdapter.longCallBack.ShareLongClicked(selection);
            // Returns true, so the long click is consumed and the short click does not follow.
            return true;
        }

        @Override
        public void onClick(View view) {
            // short click
            String selection = directory + File.separator + mDataset[getPosition()];
            FMAdapter.callBack.ShareClicked(selection);
        }

        public ViewHolder(LinearLayout layout) {
            super(layout);
            mTextView = (TextView) layout.findViewById(R.id.tv_fm_filename);
            mIcon = (ImageView) layout.findViewById(R.id.iv_fm_icon);
            mLayout = (LinearLayout) layout.findViewById(R.id.ll_fm_item);

            layout.setOnClickListener(this);
            layout.setOnLongClickListener(this);
        }
    }

    public interface OnShareClickedListener {
        void ShareClicked(String selection);
    }

    public interface OnShareLongClickedListener {
        void ShareLongClicked(String selection);
    }

    // Sorts names without regard to case
    private static class IgnoreCaseComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public FMAdapter(Context context,
                     String root,
                     TextView tv_current_directory,
                     OnShareClickedListener onClickCallBack,
                     OnShareLongClickedListener onLongClickCallBack
                     ) {
        this.context = context;

        // Falls back to "/storage" when the canonical path cannot be resolved.
        String current = "/storage";
        try {
            current = new File( root ).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // directory still holds the previous location here. Leaving a folder under
        // /storage/emulated for its parent skips to /storage. Entering emulated from /storage goes
        // to the external storage directory.
        if ( current.equalsIgnoreCase("/storage/emulated") && directory.startsWith("/storage/emulated") ){
            current = "/storage";
        } else if ( current.equalsIgnoreCase("/storage/emulated") && directory.equalsIgnoreCase("/storage") ){
            File file = Environment.getExternalStorageDirectory();
            current = file.toString();
        }

        mDataset = getList(current);
        // Overwritten only after the checks above have read the previous value.
        directory = current;

        // The listeners are static, so clicks from any holder go to the most recently constructed
        // adapter's callbacks.
        FMAdapter.callBack = onClickCallBack;
        FMAdapter.longCallBack = onLongClickCallBack;

        tv_current_directory.setText(current);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FMAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTextView.setText(mDataset[position]);

        File file = new File(directory, mDataset[position]);
        if ( file.isDirectory() ){
            holder.mLayout.setBackgroundColor(0xFF586E75);
            holder.mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_folder_open_white_24dp));
        } else {
            holder.mLayout.setBackgroundColor(0xFF002B36);
            holder.mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.en_footnote));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the typed overload. The cast relies on every holder coming from
        // onCreateViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    /**
     * Lists ".." first (except at /storage), then directories, then files, each sorted ignoring
     * case. Names starting with "." are skipped. For a folder with "B", "a.txt" and directory "c",
     * the result is "..", "c", "a.txt", "B". A path that is not a directory yields a single empty
     * entry.
     */
    public String[] getList(String dir){
        String[] list;
        File file = new File( dir );
        if (file.isDirectory()){
            File[] files = file.listFiles();

            // listFiles returns null when the folder cannot be read, so it is treated as empty.
            if (files == null) {
                files = new File[0] ;
            }

            // The case-insensitive sets keep only the first of names that differ only in case,
            // such as "Notes" and "notes". The list can then be shorter than the folder.
            SortedSet<String> files_list = new TreeSet<String>(IGNORE_CASE);
            SortedSet<String> dirs_list = new TreeSet<String>(IGNORE_CASE);

            File item;
            for ( int i = 0; i < files.length; i++){
                item = files[i];
                String filename = item.getName();

                if ( filename.startsWith(".")) { continue; }

                // Anything that is not a regular file is listed with the directories.
                if ( item.isFile() ) {
                    files_list.add(filename);
                } else {
                    dirs_list.add(filename);
                }
            }

            int j = 0;
            int start_pos;

            // if root directory we do not need ".." to show
            if (dir.equalsIgnoreCase("/storage")){
                start_pos = 0;
                list = new String[dirs_list.size() + files_list.size()];
            } else {
                start_pos = 1;
                list = new String[dirs_list.size() + files_list.size() + 1];
                // lets add ".." always first
                list[0] = "..";
            }


            for (String s: dirs_list) {
                list[j + start_pos] = s;
                j++;
            }

            for (String s: files_list) {
                list[j + start_pos] = s;
                j++;
            }

        } else {
            list = new String[1];
            list[0] = "";
        }

        return list;
    }

}
