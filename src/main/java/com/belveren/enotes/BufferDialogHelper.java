/*
 * Builds a full-screen dialog that lists the text files in the epsilon cache directory and lets
 * the user copy one to the clipboard by tapping it. showBufferDialog reads every matching file up
 * front into a ComponentAdapter. It stores that adapter and the dialog in fields, then wires the
 * list and the close button to the private handlers, which read those fields back.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveren.enotes.edit.Component;
import com.belveren.enotes.edit.ComponentAdapter;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.util.CacheDirs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BufferDialogHelper {
    private Dialog dialog;
    private ComponentAdapter adapter;

    private void dismissDialog(View view){
        dialog.dismiss();
    }

    /**
     * Looks the tapped row up in the adapter stored by showBufferDialog, so it only works after
     * that method has run; a null item is ignored.
     */
    private void onBufferItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Component item = adapter.getItem(position);
        if (item != null) {
            EnotesApp.copyToClipboard(item.getSubtitle());
            EnotesApp.showError("Copied to Clipboard");
        }
    }
    public void showBufferDialog(Activity activity, String[] params) {
        String baseFile = CacheDirs.INSTANCE.getEpsilonDir().toString();
        List<Component> insertomatComponents = new ArrayList<>();
        // Names are sorted so the dialog lists files alphabetically. Each bare name is enough for
        // the extension check and is joined with the directory only when its text is read.
        String[] files = new NoteFile(baseFile).list();
        Arrays.sort(files);
        for(String fileName : files) {
            NoteFile file = new NoteFile(fileName);
            String extension = file.getCanonicalExtension();
            // Only these extensions are listed, compared without regard to case; anything else in
            // the directory is skipped.
            if (
                 ".text".equalsIgnoreCase(extension) ||
                 ".md".equalsIgnoreCase(extension) ||
                 ".txt".equalsIgnoreCase(extension) ||
                 ".cm".equalsIgnoreCase(extension) ||
                 ".markdown".equalsIgnoreCase(extension) ||
                 ".mkd".equalsIgnoreCase(extension)
            ) {
                String text = new NoteFile(baseFile, fileName).readText();

                insertomatComponents.add(new Component(fileName, text, 0));
            }
        }
        this.adapter = new ComponentAdapter(activity, R.layout.component, insertomatComponents);

        this.dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
        this.dialog.setContentView(R.layout.list_dialog);

        TextView title = this.dialog.findViewById(R.id.insert_dialog_title);
        title.setText( "Buffer contents");

        ListView componentList = this.dialog.findViewById(R.id.component_list);
        componentList.setAdapter(this.adapter);

        this.dialog.setCancelable(true);
        this.dialog.show();

        View closeButton = this.dialog.findViewById(R.id.button_insert_close);
        closeButton.setOnClickListener(v -> dismissDialog(v));

        TextView switchTextView = this.dialog.findViewById(R.id.button_insert_switch);
        // The layout's switch button has no job in this dialog, so it is hidden.
        switchTextView.setVisibility(View.GONE);

        componentList.setOnItemClickListener((parent, view, position, id) -> onBufferItemClick(parent, view, position, id));
    }
}
