/*
 * Shows a full-screen dialog that lists the text-like files in the buffer folder and copies a
 * tapped file's contents to the clipboard. showBuffer scans the folder and wraps each matching
 * file as a Component whose subtitle holds the whole file text. ItemClickListener reads that text
 * back through the same sharedAdapter, and CloseClickListener dismisses the list_dialog that
 * showBuffer stored, so showBuffer must run before either listener fires.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveren.enotes.Commons.CreateEspilonFolder;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.e.Component;
import com.belveren.enotes.e.ComponentAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Buffer {
    private ComponentAdapter sharedAdapter;

    private Dialog list_dialog;
    private String pathToBuffer;
    private TextView buttonSwitch;
    private String ext;

    public void showBuffer(Activity act, String[] create) {

        // Folder creation runs before the directory is listed.
        CreateEspilonFolder.create();

        pathToBuffer = C.PATH_TO_BUFFER;

        ArrayList<Component> list = new ArrayList<Component>();

        File dir = new File(pathToBuffer);
        String[] files = dir.list();

        // Natural String order is case-sensitive, so "Zeta.md" sorts before "alpha.md"; the dialog
        // shows entries in this order.
        Arrays.sort(files);

        for (int i = 0; i < files.length; i++) {
            String fname = files[i];
            MyFile mf = new MyFile(fname);
            ext = mf.getExtension();
            // Comparison ignores case, so NOTE.MD and note.md both pass; every other name is
            // skipped.
            if (ext.equalsIgnoreCase(".text") || ext.equalsIgnoreCase(".md") || ext.equalsIgnoreCase(".txt") || ext.equalsIgnoreCase(".cm") || ext.equalsIgnoreCase(".markdown") || ext.equalsIgnoreCase(".mkd")) {
                // The full text is read now; it is the exact string copied later on tap.
                String subtitle = new MyFile(pathToBuffer, fname).readTextFile();
                Component liceu = new Component(fname, subtitle, 0);
                list.add(liceu);
            }
        }

        sharedAdapter = new ComponentAdapter(act, R.layout.component, list);

        //SHOW LIST DIALOG
        list_dialog = new Dialog(act, android.R.style.Theme_NoTitleBar); list_dialog.setContentView(R.layout.list_dialog);
        TextView tv = (TextView) list_dialog.findViewById(R.id.insert_dialog_title); tv.setText("Buffer contents");

        ListView tl = (ListView) list_dialog.findViewById(R.id.component_list);
        tl.setAdapter(sharedAdapter);

        list_dialog.setCancelable(true); list_dialog.show();
        list_dialog.findViewById(R.id.button_insert_close).setOnClickListener(new CloseClickListener());

        // The shared list_dialog layout carries a switch button, which is hidden here.
        buttonSwitch = (TextView) list_dialog.findViewById(R.id.button_insert_switch); buttonSwitch.setVisibility(View.GONE);


        tl.setOnItemClickListener(new ItemClickListener());

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            // position indexes the adapter built in showBuffer, so rows and items line up.
            Component el = sharedAdapter.getItem(position);
            String result = el.getSubtitle();

            // The text is copied unchanged, then a toast confirms the copy.
            $.clipboard(result);

            $.toast("Copied to Clipboard");
        }
    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            list_dialog.dismiss();
        }
    }

}
