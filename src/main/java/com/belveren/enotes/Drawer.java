/*
 * Builds the end-drawer file list for the host's visible folder. accept filters names (hidden
 * files and a case-insensitive search text); update sorts entries into folders, default files,
 * text files, graphs and additional files, installs a new FMAdapter and can scroll to the open
 * file. flash and showing change icons on items already in the adapter, and seenGraph keeps the
 * eye icon on the last shown graph across rebuilds. update sets filter and isShowHidden before
 * dir.list calls accept, so accept always sees the current values.
 */
package com.belveren.enotes;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belveren.enotes.MyFile.MyFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;

public class Drawer implements FilenameFilter {

    private boolean isShowHidden;
    /**
     * One list per group, cleared and refilled on every update. dirs ends up holding the merged
     * list that flash, showing and rollToCurrent index into.
     */
    private DiArray dirs  = new DiArray();
    private DiArray defs  = new DiArray();
    private DiArray graphs= new DiArray();
    private DiArray adt   = new DiArray();
    private DiArray txtz  = new DiArray();
    /**
     * Full path of the graph last marked by showing; update gives that entry the eye icon again
     * when it meets the same path.
     */
    private String seenGraph;
    private final D host;
    private String filter;
    /**
     * Folder listed by the previous update; it picks the fallback when the current folder cannot
     * be listed.
     */
    private String mPreviousPath;

    public Drawer(D h){
        host=h;
    }

    /**
     * Reuses the stored filter, so an active search survives refreshes.
     */
    public void update(boolean fit) {
        update(fit, filter);
    }

    /**
     * The filter passed here replaces the stored one; null or empty accepts every name.
     */
    public void update(boolean fit, String filter){

        host.console().debug("Updating File Manager");

        try {
            //initial settings
            isShowHidden=O.i().isShowHidden();
            // Must be stored before dir.list(this) below, since accept reads it.
            this.filter=filter;

            File dir = new File(host.getCurrentVisibleDirectory());
            String[] strings=dir.list(this);

            // A null listing triggers a fallback: if the previous update listed external storage,
            // the view moves to /storage; otherwise it moves to external storage. For example,
            // failing on /sdcard/x after listing /sdcard/x falls back to external storage, and a
            // failure there then goes to /storage.
            if(strings==null) {
                String cDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (cDir.equals(mPreviousPath)) {
                    host.setCurrentVisibleDirectory("/storage");
                } else {
                    host.setCurrentVisibleDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
                }

                // If this listing is also null, reading strings.length throws and the catch block
                // below takes over.
                strings = new File(host.getCurrentVisibleDirectory()).list(this);
            }

            mPreviousPath = host.getCurrentVisibleDirectory();
            final String currentFolder = host.getCurrentVisibleDirectory();

            //clean up arrays
            dirs.clear();
            defs.clear();
            graphs.clear();
            adt.clear();
            txtz.clear();
            // ok is true only when the open file lives in this folder; only then can an entry be
            // marked as the open file.
            boolean ok = (host.getCurrentFileDirectory().equals(currentFolder));
            host.getTvDir().setText(currentFolder);
            for (int i=0;i < strings.length; i++) {
                final String filename = strings[i];
                final File file = new File(currentFolder, filename);
                // Tests run in order, so a name matching several extension checks lands in the
                // first matching group only.
                if (file.isDirectory()) {
                    // The third argument is the group code: 0 folders, 1 default, 2 graph, 3
                    // additional, 4 text; showing relies on 2 for graphs.
                    dirs.add(new DI(filename,  0, 0, -1604817291, 0));
                } else if(MyFile.isTextFileExtension(filename)){
                    txtz.add(new DI(filename, file.lastModified(), 4, (filename.equals(host.getCurrentFile()) && ok)?-1606470078:1090453504, file.length()));
                } else if(MyFile.isDefaultFileExtension(filename)){
                    defs.add(new DI(filename, file.lastModified(), 1, (filename.equals(host.getCurrentFile()) && ok)?-1606470078:536870912, file.length()));
                } else if(MyFile.isGraphFileExtension(filename)){
                    if(file.toString().equals(seenGraph)) {
                        graphs.add(new DI(filename, file.lastModified(), 2, 1073807104, file.length(), R.drawable.en_eye));
                    } else
                        graphs.add(new DI(filename, file.lastModified(), 2, 1073807104, file.length()));
                } else if(MyFile.isAdditionalExtension(filename)){
                    adt.add(new DI(filename, file.lastModified(), 3, 1073742079, file.length()));
                }
            }

            //folders first, then each group of files, every group sorted
            Collections.sort(dirs);
            // Each call sorts one group and appends it, giving the order folders, default, text,
            // graph, additional.
            dirs.sortAndAdd(defs);
            dirs.sortAndAdd(txtz);
            dirs.sortAndAdd(graphs);
            dirs.sortAndAdd(adt);

            //the root and storage folders get no ".." entry
            if (!O.i().rootDir().equals(currentFolder) && !O.storage.equals(currentFolder))
                dirs.add(0, new DI("..",  0, 0, -1604817291, 0));

            // A new adapter is built on every update; flash and showing then act on it through
            // host.getAdapter().
            host.setAdptr(new FMAdapter(host.main(), dirs, currentFolder));
            host.getEndDrawerList().setAdapter(host.getAdapter());
            rollToCurrent(fit);

        } catch (Throwable t){

            // On any failure, SDAsk.drawerMenuSdPaths is called when $.permissionIO() is true, and
            // the error is written to the console in either case.
            if($.permissionIO()) SDAsk.drawerMenuSdPaths(host, false);
            host.console().debug(getClass().getSimpleName() + "\n" + "Update method:\n" + t.toString());
        }
    }

    public void setFilter(String query){
        filter=query;
    }

    /**
     * Scrolls only when requested and the visible folder is the open file's folder. The loop
     * assumes the adapter holds the same entries as dirs, and stops at the first name match.
     */
    private void rollToCurrent(boolean rollToCurrent) {
        if(rollToCurrent && host.getCurrentFileDirectory().equals(host.getCurrentVisibleDirectory()))
            for(int i = 0;i< dirs.size(); i++) {
                if (host.getAdapter().getItem(i).getName().equals(host.getCurrentFile())) {
                    smoothScrollTo(i);
                    break;
                }
            }
    }

    private void smoothScrollTo(final int x){
        // post defers the scroll until the view's message queue runs it, instead of scrolling
        // inside update.
        host.getEndDrawerLayout().post(new ScrollRunnable(x));
    }

    class ScrollRunnable implements Runnable{
        private final int position;

        @Override
        public void run(){
            host.getEndDrawerList().smoothScrollToPosition(position);
        }

        ScrollRunnable(int position) {
            this.position = position;
        }
    }

    /**
     * path must equal the visible folder plus File.separator plus an entry name: "/sdcard/n" and
     * "a.md" match "/sdcard/n/a.md". The first match gets the replay icon; with no match nothing
     * changes.
     */
    public void flash(String path){

        boolean rv = false;

        String dirPath = host.getCurrentVisibleDirectory();

        int j = 0;
        for(int i = 0; i< dirs.size(); i++) {
            if ((dirPath + File.separator + host.getAdapter().getItem(i).getName()).equals(path)) {
                rv = true;
                j=i;
                break;
            }
        }

        if(rv){
            host.getAdapter().getItem(j).setIcon(R.drawable.en_replay1);
            host.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * par is a position in dirs. That entry gets the eye icon and becomes seenGraph, and every
     * other graph entry (code 2) that shows the eye goes back to the graph icon, so at most one
     * eye remains among graph entries.
     */
    public void showing(int par){
        //remove previous graph
        for (int i = 0, count = dirs.size(); i < count; i++) {
            DI di = dirs.get(i);
            if(i==par) {
                di.setIcon(R.drawable.en_eye);
                seenGraph=host.getCurrentVisibleDirectory()+File.separator+di.getName();
            } else {
                if(di.gtType() == 2 && di.getIcon() == R.drawable.en_eye){
                    di.setIcon(R.drawable.en_graph);
                }
            }
        }

        host.getAdapter().notifyDataSetChanged();

    }

    /**
     * With first visible position 10 and 5 children, positions 10 to 14 are live, and pos 12
     * returns child 2. Any other position returns a new view from the adapter that is not attached
     * to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public boolean accept(final File dir, final String filename){

        // Hidden means a leading dot. The filter is a case-insensitive substring test on folders
        // and files alike, so "Note" accepts "mynotes.md".
        if (!isShowHidden && filename.startsWith("."))
            return false;
        else if (TextUtils.isEmpty(filter))
            return true;
        else
            return filename.toLowerCase().contains(filter.toLowerCase());
    }
}
