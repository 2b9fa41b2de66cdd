/*
 * Supplies extra HTML attributes for image tags. For each Image node being rendered, it visits the
 * image's children and looks for ImageAttributesTag nodes. It copies their pairs into the tag's
 * attribute map, then unlinks those nodes.
 */
package com.belveren.enotes.markdown.attr;

import com.belveren.enotes.markup.plugin.ImageAttributesTag;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Image;
import org.commonmark.node.Node;
import org.commonmark.renderer.html.AttributeProvider;

import java.util.Map;

public class AttributePlugin implements AttributeProvider {

    private AttributePlugin() {
    }

    /**
     * Construction is only possible through this factory method, which returns a new instance on
     * every call.
     */
    public static AttributePlugin create() {
        return new AttributePlugin();
    }

    @Override
    public void setAttributes(Node node, String tagName, final Map<String, String> attributes) {
        if (node instanceof Image) {
            // For an Image, AbstractVisitor visits its children, so custom nodes in the image's
            // alt content are reached.
            node.accept(new AbstractVisitor() {
                @Override
                public void visit(CustomNode node) {

                    if (node instanceof ImageAttributesTag) {
                        ImageAttributesTag attrNode = (ImageAttributesTag) node;
                        for (java.util.Map.Entry<String, String> entry : attrNode.getAttributes().entrySet()) {
                            // put overwrites, so a key that is already set, or repeated in a later
                            // tag, ends up with the last value copied.
                            attributes.put(entry.getKey(), entry.getValue());
                        }
                        // After unlinking, a later render of the same tree no longer finds these
                        // attributes.
                        attrNode.unlink();
                    }
                }
            });
        }
    }
}
