/*
 * Shows a full-screen dialog with two switchable lists, shared snippet files and recently used
 * notes, and inserts the tapped entry through the host's markdown insert. Snippets are text files
 * read from the epsilon cache directory, while recents arrive as paths from the caller. The list
 * last shown is kept in Global.lastIndex and restored the next time the dialog opens.
 */
package com.belveren.enotes.edit;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.RelativePaths;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.util.YesNoDialog;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsertDialog {

  private final EditController host;
  private final Dialog dialog;
  private ComponentAdapter componentAdapter;
  private ComponentAdapter recentsAdapter;

  public InsertDialog(EditController host) {
    this.host = host;
    // One Dialog instance is kept and refilled on every showInsertDialog call.
    dialog = new Dialog(this.host.getEditActivity(), android.R.style.Theme_NoTitleBar);
  }

private void closeDialog(View view) {
  dialog.dismiss();
}

  public void showInsertDialog(String[] recents) {

    String epsilonDir = CacheDirs.INSTANCE.getEpsilonDir().toString();
    List<Component> components = new ArrayList<>();
    List<Component> recentsList = new ArrayList<>();

    String[] files = new NoteFile(epsilonDir).list();
    // Sorting by file name fixes the list order; only the six listed extensions, compared
    // case-insensitively, are read.
    Arrays.sort(files);
    for (String file : files) {
      String ext = new NoteFile(file).getCanonicalExtension();
      if (
          ext.equalsIgnoreCase(".text") ||
              ext.equalsIgnoreCase(".md") ||
              ext.equalsIgnoreCase(".txt") ||
              ext.equalsIgnoreCase(".cm") ||
              ext.equalsIgnoreCase(".markdown") ||
              ext.equalsIgnoreCase(".mkd")) {
        // The whole file text becomes the entry's subtitle, and that text is what gets inserted
        // later.
        String s = new NoteFile(epsilonDir, file).readText();
        components.add(new Component(file, s, 0));
      }
    }
    for (String path : recents) {
      // Recents carry no content; only the path is used, to build a link.
      recentsList.add(new Component(path, "", 1));
    }

    componentAdapter = new ComponentAdapter(host.getEditActivity(), R.layout.component, components);
    recentsAdapter = new ComponentAdapter(host.getEditActivity(), R.layout.component_2, recentsList);

    dialog.setContentView(R.layout.list_dialog); // must be called before query;
    ListView componentsView = dialog.findViewById(R.id.component_list);
    ListView recentsView = dialog.findViewById(R.id.insert_recents_list);
    final ViewSwitcher switcher = dialog.findViewById(R.id.insert_switcher);
    componentsView.setAdapter(componentAdapter);
    recentsView.setAdapter(recentsAdapter);

    dialog.setCancelable(true);
    dialog.show();

    dialog.findViewById(R.id.button_insert_close).setOnClickListener(this::closeDialog);

    final TextView switchBtn = dialog.findViewById(R.id.button_insert_switch);
    switchBtn.setOnClickListener(view -> {
      if (AppPreferences.getInstance().isAvailable()) {
        // Switching needs isAvailable; without it, only the premium notice appears.
        switcher.showNext();
        // The displayed child index is stored globally so the next dialog opens on the same list,
        // and the label names the other list.
        if ((Global.lastIndex = switcher.getDisplayedChild()) == 0)
          switchBtn.setText("Switch to Recents");
        else
          switchBtn.setText("Switch to Shared");
      } else Utils.showPremiumNotice();
    });
    // Replays the click so the label and switch logic stay in one place; this must follow
    // setOnClickListener, and it still needs isAvailable.
    if (Global.lastIndex == 1) switchBtn.performClick();
    recentsView.setOnItemClickListener(new RecentsItemClickListener());
    componentsView.setOnItemClickListener(new ComponentItemClickListener());
  }

  private class RecentsItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      Component entry = recentsAdapter.getItem(position);
      String path = new RelativePaths().relativePathIfExists(host.getName(), entry.getTitle());

      String linkName =
          Utils.stripExtension(
              new File(path).getName()).replace('_', ' ');
      // Example: path "docs/my_notes.md" gives link name "my notes", with the extension dropped
      // and underscores turned into spaces.
      int nameLength = linkName.length();
      String link =
          "[" +
              linkName +
              "](" +
              EnotesApp.encodeUrlPath(path) + ")";

      // After insertion the cursor sits at the link's end. Stepping back backOffset lands just after
      // the name, and selectLength more lands after "[", so the name ends up selected.
      int backOffset = link.length() - 1 - nameLength;
      // With name length n, the name ends at n+1 from the link start. For example, n=8 selects
      // from 1 to 9, whatever the encoded path length.
      int selectLength = nameLength;

      host.getMarkdownDialogs().insert(host.getEditor(), link, backOffset, selectLength);
      dialog.dismiss();
    }
  }

  private class ComponentItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      Component entry = componentAdapter.getItem(position);

      // Matches file names made of four digits and five two-digit groups joined by hyphens,
      // followed by a dot and an extension.
      String rePattern = "[\\d]{4}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\-[\\d]{2}\\..*";
      Pattern pattern = Pattern.compile(rePattern);
      final Matcher matcher = pattern.matcher(entry.getTitle());
      try {
        if (matcher.matches()) {
          ViewUtilsKt.colorToHexString(host.getEditActivity(), R.color.blue);
          YesNoDialog dialog = new YesNoDialog(host.getEditActivity());
          dialog.setTitle("Delete proposal");
          dialog.setMessage("Would you like to delete the file: " + ViewUtilsKt.wrapBlueFont(entry.getTitle()) + "?");
          // The delete prompt does not block: the insertion below runs and the list dialog closes
          // in the same click, whatever the answer.
          dialog.showYesNo(() -> {
            String epsilonDir = CacheDirs.INSTANCE.getEpsilonDir().toString();
            File file = new File(epsilonDir, entry.getTitle());
            file.delete();
            return Unit.INSTANCE;
          });
        }
      } catch (NullPointerException e) {
        // A NullPointerException while checking or prompting is reported as a message, and
        // insertion still proceeds.
        EnotesApp.showMessage(e.toString());
      }


      String content = entry.getSubtitle();
      String linkRePattern = "(?m)([^\\n]*)\\n\\n(https?:\\/\\/[^\\n]*)\\n";
      Pattern linkPattern = Pattern.compile(linkRePattern);
      Matcher linkMatcher = linkPattern.matcher(content);
      if (linkMatcher.matches()) {
        String title = linkMatcher.group(1);
        String href = linkMatcher.group(2);
        content =
            "[" + title + "](" + href + ")";
      }

      // Zero offsets leave a bare cursor after the inserted snippet.
      int backOffset = 0;
      int selectLength = 0;

      host.getMarkdownDialogs().insert(host.getEditor(), content, backOffset, selectLength);
      dialog.dismiss();
    }
  }
}
