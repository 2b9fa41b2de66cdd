/*
 * Inline node for an anchor; it reports "{#" and "}" as its delimiters and holds the text between
 * them as children.
 */
package org.commonmark.ext.anchor;

import org.commonmark.node.CustomNode;
import org.commonmark.node.Delimited;

public class Anchor extends CustomNode implements Delimited {
    @Override
    public String getOpeningDelimiter() {
        return "{#";
    }

    @Override
    public String getClosingDelimiter() {
        return "}";
    }
}
