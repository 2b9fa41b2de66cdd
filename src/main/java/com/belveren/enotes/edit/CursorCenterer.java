/*
 * Scrolls the editor's scroll view so that the line holding a given text offset sits in the middle
 * of the view. A one-shot flag lets a caller skip the next centering.
 */
package com.belveren.enotes.edit;

import android.text.Layout;

public class CursorCenterer {
    private final EditController editor;
    /**
     * When set, the next scrollLineToCenter call does nothing and clears the flag.
     */
    public boolean suppressed;

    CursorCenterer(EditController editor){
        this.suppressed = false;
        this.editor = editor;
    }

    public void scrollToCursor(){
        int position = editor.getEditor().getSelectionStart();
        scrollLineToCenter(position);
    }

    public void scrollLineToCenter(int cursorPosition) {
        if (this.suppressed){
            this.suppressed = false;
            return;
        }


        EditScrollView scrollView = editor.getEditActivity().editorScroll;
        Layout layout = editor.getEditor().getLayout();

        if (layout == null) return;

        int line = layout.getLineForOffset(cursorPosition);

        // This is the line's top relative to the visible area. For example, a line top of 900 with
        // scrollY 500 gives 400; with a view height of 600 the middle is 300, so the view scrolls
        // down by 100.
        float scrollAmount = (float) (layout.getLineBaseline(line) + layout.getLineAscent(line)) - scrollView.getScrollY();

        float middle = (float)Math.round(scrollView.getHeight() / 2f);
        if (scrollAmount != middle) {
            final int finalScrollAmount = (int) (scrollAmount - middle);
            Runnable scroller = ()->{ scrollView.scrollBy(0, finalScrollAmount); };
            TaskQueue.getInstance().enqueue(scroller);
            TaskQueue.getInstance().runPending();
        }
    }

}
