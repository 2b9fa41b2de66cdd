/*
 * Supplies an id attribute for Anchor nodes that sit directly inside a heading, built from the
 * anchor's inline text.
 */
package org.commonmark.ext.anchor.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.commonmark.ext.anchor.Anchor;
import org.commonmark.ext.anchor.AnchorIdGenerator;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Code;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.renderer.html.AttributeProvider;

public class AnchorIdAttributeProvider implements AttributeProvider {

    /**
     * Each provider instance owns its own generator, and create() returns a new instance on every
     * call.
     */
    private final AnchorIdGenerator idGenerator =
            AnchorIdGenerator.builder()
                    .defaultId("anchor")
                    .build();

    AnchorIdAttributeProvider(){}

    public static AnchorIdAttributeProvider create() {
        return new AnchorIdAttributeProvider();
    }

    @Override
    public void setAttributes(Node node, Map<String, String> attributes) {
        // Anchors elsewhere get no attributes, which matches the renderer: it emits an a tag only
        // when the parent is a Heading.
        if (node instanceof Anchor && node.getParent() instanceof Heading){
            ArrayList<String> words = new ArrayList<String>();
            node.accept(new TextCollectingVisitor(words));

            // Pieces are joined with no separator, then trimmed and lowercased: Text "Hello " plus
            // Code "World" gives "hello world" before the generator sees it.
            String text = "";
            for (String word: words) {
                text += word;
            }

            String preparedId = text.trim().toLowerCase();
            attributes.put("id", idGenerator.generateId(preparedId));
        }
    }

    /**
     * Collects the literals of Text and Code nodes in visiting order; other node types are only
     * descended into.
     */
    class TextCollectingVisitor extends AbstractVisitor {
        private final List<String> wordList;

        TextCollectingVisitor(List<String> wordList) {
            this.wordList = wordList;
        }

        @Override
        public void visit(Text text) {
            wordList.add(text.getLiteral());
        }

        @Override
        public void visit(Code code) {
            wordList.add(code.getLiteral());
        }
    }
}
