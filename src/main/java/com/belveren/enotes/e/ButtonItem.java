/*
 * Holds a text snippet and a moveBack count, both set at construction and replaceable later
 * through setContent and setMoveBack.
 */
package com.belveren.enotes.e;

public class ButtonItem {

   private int moveBackAmount = 0;
   private String content;

    ButtonItem(String txt, int moveBack) {
        content = txt;
        moveBackAmount = moveBack;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMoveBack(int moveBack) {
        moveBackAmount = moveBack;
    }

    public int moveBack() {
        return moveBackAmount;
    }
}
