/*
 * Lets the user rename the drawer entry at a given adapter position. show fills an edit box with
 * the current name, preselects part of it and opens an Ok/Cancel dialog. RenameClickListener then
 * sanitizes the input, refuses a name that already exists, and renames the file on disk. On
 * success it updates the adapter item in place and reopens the affected file.
 */
package com.belveren.enotes.MADialogs;

import static android.text.InputType.TYPE_CLASS_TEXT;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.belveren.enotes.$;
import com.belveren.enotes.D;
import com.belveren.enotes.Drawer;
import com.belveren.enotes.FMAdapter;
import com.belveren.enotes.M;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.Z;

import java.io.File;

public class DlgRename {

    private D host;
    private Drawer drawer;

    public DlgRename(D host, Drawer drawer){
        this.host = host;
        this.drawer = drawer;
    }

    public void show(final int pos) {
        FMAdapter adapter = host.getAdapter();
        String name = adapter.getItem(pos).getName();
        final EditText taskEditText = new EditText(host.main());
        taskEditText.setInputType(TYPE_CLASS_TEXT);
        taskEditText.setText(name);
        // The selection spans from 0 to the length returned by Z.getNameWithoutExtension. Typing
        // therefore replaces that leading part and leaves the rest of the name in place.
        taskEditText.setSelection(0, Z.getNameWithoutExtension(name).length());
        new AlertDialog.Builder(host.main())
                .setTitle("Rename")
                .setMessage("New name")
                .setView(taskEditText)
                .setPositiveButton("Ok", new RenameClickListener(taskEditText, adapter, pos))
                .setNegativeButton("Cancel", new CancelClickListener())
                .show();
    }

    /**
     * Keeps the edit box, adapter and position captured in show, so the click acts on the entry
     * that was long-pressed even if other state changes meanwhile.
     */
    class RenameClickListener implements DialogInterface.OnClickListener{

        private final EditText inputBox;
        private final FMAdapter adapter;
        private final int position;
        RenameClickListener(EditText ib, FMAdapter a, int p){
            this.inputBox = ib;
            this.adapter = a;
            this.position = p;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String fn = inputBox.getText().toString();
            MyFile fnew = new MyFile(fn);
            String nn = fnew.makeAcceptableForFileName();
            // An empty or null sanitized name closes the dialog without doing anything.
            if (!TextUtils.isEmpty(nn)) {
                // Old and new names are both resolved against adapter.getPath(), so a rename never
                // moves the entry to another directory.
                MyFile oldNamed = new MyFile(adapter.getPath(), adapter.getItem(position).getName());
                MyFile newNamed = new MyFile(adapter.getPath(), nn);
                oldNamed.setWritable(true);

                try {

                    // Taking an existing name is refused, not overwritten.
                    if(newNamed.exists()){

                        $.toast("This file exists. Choose another name.");

                    }else{

                        if(oldNamed.renameFile(newNamed)){
                            $.toast("Success Rename");
                            // After a successful rename, the entry is renamed in place and the
                            // list is notified, rather than reloading the directory.
                            adapter.getItem(position).stName(nn);
                            adapter.notifyDataSetChanged();
                            // When the open file is the folder index file, it is reopened from the
                            // visible directory. Otherwise, the renamed file is reopened only for
                            // entries whose gtType is 1 or 4.
                            if (host.getCurrentFile().equals("\u2726Folder_Index\u2726.md")) {
                                M main = host.main();
                                MyFile idx = new MyFile(host.getCurrentVisibleDirectory()+File.separator+host.getCurrentFile());
                                main.jumpToFile(idx, false);
                            } else if (adapter.getItem(position).gtType() == 1 || adapter.getItem(position).gtType() == 4) {
                                host.main().jumpToFile(newNamed, false);
                            }
                        }else{
                            host.console().error("The rename procedure failed.\nPossibly, you don't have Read/Write permission for this file.");
                        }

                    }

                }
                catch (Throwable error){
                    host.console().error(error.toString());
                    host.drawer().update(false);
                }
            }
        }
    }

    /**
     * Does nothing; the button press alone closes the dialog.
     */
    class CancelClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

}
