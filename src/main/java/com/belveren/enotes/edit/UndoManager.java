/*
 * Records text edits in the editor as before/after pairs so they can be undone and redone, and
 * keeps the history across sessions in the "undohistory" shared preferences. attach has to run
 * first: it installs HistoryWatcher and loads any saved history, and detach saves the history and
 * removes the watcher. The watcher turns each change into an EditItem holding the start offset,
 * the replaced text and the new text, and merges quick adjacent typing or deleting into one item.
 * undo and redo change the text while suppressed is set, so the watcher does not record them, then
 * reformat the editor and place the cursor.
 */
package com.belveren.enotes.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.belveren.enotes.EnotesApp;

import java.util.LinkedList;

/**
 * Records edits as EditItem objects inside a History and persists the history
 * to shared preferences.
 */
public class UndoManager {

    private final EditController host;
    private boolean suppressed = false;
    private History history;
    private HistoryWatcher watcher;
    private TextView editText;

    UndoManager(EditController host) {
        this.host = host;
    }

    private boolean loadFromPrefs(SharedPreferences prefs, String prefix) {
        // Returning true when no hash is stored leaves the history attach just created. Returning
        // false, on a hash mismatch or any missing field, makes restore clear whatever was partly
        // loaded.
        String hashStr = prefs.getString(prefix + ".hash", null);
        if (hashStr == null) {
            return true;
        }

        // The stored value is String.hashCode of the text at save time. Reopening the note with
        // different text therefore drops the history instead of applying its offsets to the wrong
        // text.
        if (Integer.parseInt(hashStr) != editText.getText().toString().hashCode()) {
            return false;
        }

        history.clear();
        // A missing maxSize reads as -1, which push treats as no limit.
        history.maxSize = prefs.getInt(prefix + ".maxSize", -1);

        int count = prefs.getInt(prefix + ".size", -1);
        if (count == -1) {
            return false;
        }

        int i;
        for (i = 0; i < count; i++) {
            String itemPrefix = prefix + "." + i;
            int start = prefs.getInt(itemPrefix + ".start", -1);
            String before = prefs.getString(itemPrefix + ".before", null);
            String after = prefs.getString(itemPrefix + ".after", null);
            if (start == -1 || before == null || after == null) {
                return false;
            }
            // After clear the position starts at 0, so each push lands at index i. The saved
            // position is applied only after all items are in place.
            history.push(new EditItem(start, before, after));
        }

        history.position = prefs.getInt(prefix + ".position", -1);
        return history.position != -1;

    }

    private boolean isDisabled() {
        return false;
    }

    private void loadHistory(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("undohistory", Context.MODE_PRIVATE);
            restore(prefs, "default");
        } catch (Throwable error) {
            // Ignore
        }
    }

    private void restore(SharedPreferences prefs, String prefix) {
        if (!loadFromPrefs(prefs, prefix)) {
            history.clear();
        }
    }

    private void saveHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("undohistory", Context.MODE_PRIVATE);
        save(prefs, "default");
    }

    private void save(SharedPreferences prefs, String prefix) {
        SharedPreferences.Editor ed = prefs.edit();

        // Clears the whole "undohistory" file, so only the history under this prefix survives.
        ed.clear();
        // The hash is taken from the text as it is now, so it matches when the same text is loaded
        // again.
        ed.putString(prefix + ".hash", String.valueOf(editText.getText().toString().hashCode()));
        ed.putInt(prefix + ".maxSize", history.maxSize);
        ed.putInt(prefix + ".position", history.position);
        ed.putInt(prefix + ".size", history.items.size());

        int i = 0;
        for (EditItem change : history.items) {
            String itemPrefix = prefix + "." + (i++);
            // Each item is stored under "<prefix>.<index>" with start, before and after keys, for
            // example "default.0.start". The texts are saved as plain strings through toString.
            ed.putInt(itemPrefix + ".start", change.start);
            ed.putString(itemPrefix + ".before", change.before.toString());
            ed.putString(itemPrefix + ".after", change.after.toString());
        }

        // commit writes synchronously on the calling thread, unlike apply.
        ed.commit();
    }

    public void clearHistory() {
        history.clear();
    }

    public void detach(Context context) {
        if (isDisabled()) {
            return;
        }

        saveHistory(context);

        editText.removeTextChangedListener(watcher);
    }

    public void redo() {
        if (isDisabled()) {
            return;
        }

        EditItem item = history.takeRedo();
        if (item == null) {
            return;
        }

        Editable text = editText.getEditableText();
        int from = item.start;
        // Redo replaces the item's before text, now back at start, with its after text. The item
        // (5, "ab", "xyz") replaces 5..7 with "xyz" and puts the cursor at 8.
        int to = from + (item.before != null ? item.before.length() : 0);
        // suppressed blocks the watcher only while the replace and reformat run. Without it, the
        // redo would be recorded as a new push that cuts off the remaining redo items.
        suppressed = true;
        text.replace(from, to, item.after);
        host.getEditor().reformat();
        suppressed = false;

        // Selection
        if (item.after != null) {
            Selection.setSelection(text, from + item.after.length());
        } else {
            Selection.setSelection(text, from);
        }
    }

    public void attach() {
        if (isDisabled()) {
            return;
        }

        editText = host.getEditor();
        // Each call builds a new History and watcher. detach removes only the current watcher, so
        // pair each attach with one detach.
        history = new History();
        watcher = new HistoryWatcher();
        editText.addTextChangedListener(watcher);

        loadHistory(host.getEditActivity());

    }

    public void undo() {
        if (isDisabled()) {
            return;
        }

        EditItem item = history.stepBack();
        if (item == null) {
            return;
        }

        Editable text = editText.getEditableText();
        int from = item.start;
        // Undo takes the after text out of start..start+after.length and puts back the before
        // text. The item (5, "ab", "xyz") turns 5..8 back into "ab" and puts the cursor at 7.
        int to = from + (item.after != null ? item.after.length() : 0);
        suppressed = true;
        try {
            text.replace(from, to, item.before);
            host.getEditor().reformat();
        } catch (Exception ex) {
            // stepBack has already moved the position, so after an error the item still counts as
            // undone; the flag is reset so later edits are recorded.
            suppressed = false;
            EnotesApp.showMessage("Undo/redo error:\n" + ex.toString());
            return;
        }
        suppressed = false;

        // Selection
        if (item.before != null) {
            Selection.setSelection(text, from + item.before.length());
        } else {
            Selection.setSelection(text, from);
        }
    }

    enum ChangeType {INSERT, DELETE, PASTE, NOT_DEF}

    private static final class EditItem {
        private int start;
        private CharSequence before;
        private CharSequence after;

        public EditItem(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }

        @Override
        public String toString() {
            return "EditItem{" +
                    "mmStart=" + start +
                    ", mmBefore=" + before +
                    ", mmAfter=" + after +
                    '}';
        }
    }

    /**
     * A list of edits with a current position, trimmed to {@link #maxSize} entries.
     */
    private static final class History {
        /**
         * Current edit position in {@link #items}
         **/
        private int position = 0;

        /**
         * Size of the undo buffer
         **/
        private int maxSize = 50;

        private final LinkedList<EditItem> items = new LinkedList<>();

        private void push(EditItem item) {
            // Pushing first drops every item at or after position, which is the redo branch. With
            // 5 items and position 3 after two undos, items 3 and 4 go and the new item becomes
            // index 3.
            while (items.size() > position) {
                items.removeLast();
            }

            items.add(item);

            position++;
            if (maxSize < 0) {
                return;
            }
            trim();
        }

        /**
         * Clear the edit history
         **/
        private void clear() {
            position = 0;
            items.clear();
        }

        /**
         * Look at the latest available undo item. If there is no undo
         * available, returns null;
         *
         * @return the previous edit to undo
         **/
        private EditItem peekUndo() {
            if (position == 0) {
                return null;
            }

            return items.get(position - 1);
        }

        /**
         * Look at the latest available redo item. If there is no redo
         * available, returns null;
         *
         * @return the next edit to redo
         **/
        private EditItem takeRedo() {
            // Redo is possible only while position is short of the list end, that is after an undo
            // and before any new push.
            if (position >= items.size()) {
                return null;
            }

            EditItem change = items.get(position);
            position++;
            return change;
        }

        /**
         * Move the global undo pointer back one item. Returns the undo item
         * if available, otherwise null.
         *
         * @return the next change to undo
         **/
        private EditItem stepBack() {
            if (position == 0) {
                return null;
            }

            // The position moves back before the read, so the item returned is the one just before
            // the old position.
            position--;
            return items.get(position);
        }

        private void trim() {
            // The oldest items are removed first and position moves down with them. With maxSize
            // 50, pushing a 51st item removes the first one and position goes from 51 to 50.
            while (items.size() > maxSize) {
                items.removeFirst();
                position--;
            }

            if (position < 0) {
                position = 0;
            }
        }
    }

    private final class HistoryWatcher implements TextWatcher {
        private CharSequence before;
        private CharSequence after;
        /**
         * lastType and lastTime carry over between edits for the merge test. The initial NOT_DEF
         * never equals a classified type, so the first edit always starts a new item.
         */
        private ChangeType lastType = ChangeType.NOT_DEF;
        private long lastTime = 0;

        private ChangeType classify() {
            // An edit that only removes text is a DELETE and one that only adds text is an INSERT.
            // An edit that replaces text, or changes nothing, falls through to PASTE.
            if (!TextUtils.isEmpty(before) && TextUtils.isEmpty(after)) {
                return ChangeType.DELETE;
            }

            if (TextUtils.isEmpty(before) && !TextUtils.isEmpty(after)) {
                return ChangeType.INSERT;
            }

            return ChangeType.PASTE;
        }

        private void record(int offset) {
            ChangeType type = classify();
            EditItem last = history.peekUndo();

            // Consecutive edits of the same type within 1000 ms merge into the last item when they
            // adjoin it (typing on at its end, backspacing from its start); PASTE is never merged.
            if (lastType != type || ChangeType.PASTE == type
                    || System.currentTimeMillis() - lastTime > 1000
                    || last == null
                    || (type == ChangeType.DELETE ? offset + before.length() != last.start
                            : offset != last.start + last.after.length())) {
                history.push(new EditItem(offset, before, after));
            } else if (type == ChangeType.DELETE) {
                // Merging a backspace works like this: with last item (10, "c", "") and a deletion
                // of "b" at 9, 9 + 1 equals 10, so the item becomes (9, "bc", "").
                last.start = offset;
                last.before = TextUtils.concat(before, last.before);
            } else {
                // Merging typing works like this: with last item (5, "", "ab") and "c" typed at 7,
                // 7 equals 5 + 2, so after becomes "abc".
                last.after = TextUtils.concat(last.after, after);
            }

            lastType = type;
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
            if (suppressed) return;
            // This captures the count characters about to be replaced, starting at start, before
            // the change happens.
            before = s.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
            if (suppressed) return;
            // After the change, the same start holds count new characters; paired with before,
            // this makes one EditItem.
            after = s.subSequence(start, start + count);
            try {
                record(start);
            } catch (Exception ex) {
                // Any failure while recording clears the whole history, so later undo steps never
                // work from a broken list.
                EnotesApp.showError("Undo buffer reinitialized!");
                clearHistory();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
