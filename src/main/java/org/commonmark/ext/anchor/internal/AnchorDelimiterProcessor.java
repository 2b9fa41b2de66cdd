/*
 * Turns inline text between a single '{' and a single '}' into an Anchor node.
 */
package org.commonmark.ext.anchor.internal;

import org.commonmark.ext.anchor.Anchor;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

public class AnchorDelimiterProcessor implements DelimiterProcessor {
    @Override
    public char getOpeningCharacter() {
        return '{';
    }

    @Override
    public char getClosingCharacter() {
        return '}';
    }

    @Override
    public int getMinLength() {
        return 1;
    }

    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // Only a lone brace on each side matches; a run such as "{{" yields 0, so that pair does
        // not become an anchor.
        if (opener.length() == 1 && closer.length() == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void process(Text opener, Text closer, int delimiterUse) {
        Anchor anchorNode = new Anchor();
        // Every sibling between the two delimiters is moved under the new node, e.g. the Text
        // "#intro" from "{#intro}". The next sibling is read first because appendChild unlinks
        // tmp.
        Node tmp = opener.getNext();
        while (tmp != null && tmp != closer) {
            Node next = tmp.getNext();
            anchorNode.appendChild(tmp);
            tmp = next;
        }
        opener.insertAfter(anchorNode);
    }
}
