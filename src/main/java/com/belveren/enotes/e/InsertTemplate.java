/*
 * Shows a full-screen dialog from which the user inserts either the content of a text file in the
 * shared buffer folder or a Markdown link to a recently used file into the host's editor. show
 * builds one adapter from the buffer folder's text files and one from the recents array, binds
 * them to two lists inside a ViewSwitcher, and then wires the listeners. Each list click builds
 * the text, passes it to the host's InsertText.insertText and closes the dialog. The switcher page
 * chosen last is kept in G.insertView, so the next show reopens on that page.
 */
package com.belveren.enotes.e;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belveren.enotes.$;
import com.belveren.enotes.C;
import com.belveren.enotes.Commons.CreateEspilonFolder;
import com.belveren.enotes.G;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.O;
import com.belveren.enotes.PathRelativizer;
import com.belveren.enotes.R;
import com.belveren.enotes.Z;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsertTemplate {
    private final Dialog list_dialog;
    private final String pathToBuffer;
    private final Dt host;
    private ComponentAdapter recentsAdapter;
    private ComponentAdapter sharedAdapter;
    private String ext;

    public InsertTemplate(Dt host) {
        this.host = host;
        pathToBuffer = C.PATH_TO_BUFFER;
        list_dialog = new Dialog(host.edit(), android.R.style.Theme_NoTitleBar);
    }

    public void show(String[] recents) {
        CreateEspilonFolder.create();
        List<Component> sharedItems = new ArrayList<Component>();
        List<Component> recentItems = new ArrayList<Component>();
        File buffer = new File(pathToBuffer);
        String[] list_of_files = buffer.list();
        // Sorting by name orders the shared list alphabetically, so timestamp-named files also
        // appear in chronological order.
        Arrays.sort(list_of_files);
        for (int i = 0; i < list_of_files.length; i++) {
            String s = list_of_files[i];
            ext = new MyFile(s).getExtension();
            // Only files with these extensions, compared case-insensitively, are listed. Their
            // whole content is read here and kept as the item's subtitle, which BufferClick later
            // inserts.
            if (ext.equalsIgnoreCase(".text") || ext.equalsIgnoreCase(".md") || ext.equalsIgnoreCase(".txt")
                    || ext.equalsIgnoreCase(".cm") || ext.equalsIgnoreCase(".markdown") || ext.equalsIgnoreCase(".mkd")) {
                String text = (new MyFile(pathToBuffer, s)).readTextFile();
                sharedItems.add(new Component(s, text, 0));
            }
        }
        for (int i = 0; i < recents.length; i++) {
            String s = recents[i];
            recentItems.add(new Component(s, "", 1));
        }
        sharedAdapter = new ComponentAdapter(host.edit(), R.layout.component, sharedItems);
        recentsAdapter = new ComponentAdapter(host.edit(), R.layout.component_2, recentItems);
        list_dialog.setContentView(R.layout.list_dialog);
        ListView buffer_list = (ListView) (list_dialog.findViewById(R.id.component_list));
        ListView recent_list = (ListView) (list_dialog.findViewById(R.id.insert_recents_list));

        ViewSwitcher switcher = (ViewSwitcher) list_dialog.findViewById(R.id.insert_switcher);
        buffer_list.setAdapter(sharedAdapter);
        recent_list.setAdapter(recentsAdapter);
        list_dialog.setCancelable(true);
        list_dialog.show();
        list_dialog.findViewById(R.id.button_insert_close).setOnClickListener(new CloseButtonListener());
        final TextView buttonSwitch = (TextView) list_dialog.findViewById(R.id.button_insert_switch);
        buttonSwitch.setOnClickListener(new SwitchViewListener(switcher, buttonSwitch));
        // When the stored page is 1, clicking the switch button from code runs SwitchViewListener.
        // That listener moves to the second page and rewrites the label, subject to the same
        // O.i().getP() check as a user click.
        if (((Integer) G.insertView).intValue() == 1) buttonSwitch.performClick();
        recent_list.setOnItemClickListener(new RecentsListClick());
        buffer_list.setOnItemClickListener(new BufferClick());
    }

    class CloseButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            list_dialog.dismiss();
        }
    }

    class SwitchViewListener implements View.OnClickListener {
        private final ViewSwitcher switcher;
        private final TextView buttonSwitch;

        SwitchViewListener(ViewSwitcher sw, TextView buttonSwitch) {
            switcher = sw;
            this.buttonSwitch = buttonSwitch;
        }

        /**
         * showNext alternates between the switcher's pages, and the new index is stored so show
         * can restore it. The label names the page not shown: index 0 is the shared list, so the
         * button then offers Recents.
         */
        public void onClick(View v) {
            if (O.i().getP()) {
                switcher.showNext();
                int ind = switcher.getDisplayedChild();
                G.insertView = new Integer(ind);
                if (((Integer) G.insertView).intValue() == 0) buttonSwitch.setText("Switch to Recents");
                else buttonSwitch.setText("Switch to Shared");
            } else Z.testLength();
        }
    }


    private class RecentsListClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Component c = (Component) recentsAdapter.getItem(position);
            PathRelativizer pathRelativizer = new PathRelativizer();
            String linkText = pathRelativizer.relativize(host.getCurrentFileDirectory(), c.getTitle());
            String fileName = Z.getNameWithoutExtension(new File(linkText).getName()).replace('_', ' ');
            int back = fileName.length();
            linkText = "[" + fileName + "](" + $.convertToUrlPath(linkText) + ")";
            // Offset that leaves the link's display text selected after insertion
            int length = linkText.length() - 1 - back;
            // insertText takes back before length, so here it receives back = linkText.length() -
            // 1 - fileName.length() and length = fileName.length(). For example, for "[ab](x.md)"
            // (10 chars), back is 7 and length is 2. The selection therefore starts 9 chars before
            // the insertion end, just after "[", and covers "ab".
            host.getInsertText().insertText(host.etm(), linkText, length, back);
            list_dialog.dismiss();
        }
    }

    private class BufferClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Component c = (Component) sharedAdapter.getItem(position);
            // Timestamp-named files (yyyy-MM-dd-HH-mm-ss.ext) may be deleted
            Pattern p = Pattern.compile("[\\d]{4}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\..*");
            Matcher m = p.matcher(c.getTitle());
            try {
                // The alert only arms a callback. The insertion and dismissal below run at once
                // whatever the user answers, and the file is deleted only when the alert invokes
                // DeleteConfirmCallback.
                if (m.matches()) {
                    Z.msgAlert(host.edit(), "Delete inquiry", "Delete the file " + c.getTitle() + "?", new DeleteConfirmCallback(c));
                }
            } catch (NullPointerException e) {
                $.toastL(e.toString());
            }
            String text = c.getSubtitle();
            // matches() needs the whole content to be a title line, a blank line, an http or https
            // URL line and a final newline. A title T and URL U in that shape are inserted as
            // [T](U); any other content is inserted unchanged.
            Pattern p1 = Pattern.compile("(?m)([^\\n]*)\\n\\n(https?:\\/\\/[^\\n]*)\\n");
            Matcher m1 = p1.matcher(text);
            if (m1.matches()) {
                text = "[" + m1.group(1) + "](" + m1.group(2) + ")";
            }
            host.getInsertText().insertText(host.etm(), text, 0, 0);
            list_dialog.dismiss();
        }
        class DeleteConfirmCallback implements Z.AlertCallback {
            private final Component item;

            DeleteConfirmCallback(Component c) {
                item = c;
            }

            @Override
            public void onAlertSucess(boolean smth) {
                File f = new File(pathToBuffer, item.getTitle());
                f.delete();

            }
        }
    }
}
