/*
 * Renders Anchor nodes to HTML: inside a heading as an empty link carrying the provider's
 * attributes, elsewhere as the original braces around the rendered children.
 */
package org.commonmark.ext.anchor.internal;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.renderer.NodeRenderer;
import org.commonmark.renderer.html.HtmlNodeRendererContext;
import org.commonmark.renderer.html.HtmlWriter;

public class AnchorNodeRenderer implements NodeRenderer {

    private final HtmlNodeRendererContext context;
    private final HtmlWriter html;

    public AnchorNodeRenderer(HtmlNodeRendererContext context) {
        this.context = context;
        this.html = context.getWriter();
    }

    @Override
    public Set<Class<? extends Node>> getNodeTypes() {
        Class anchorClass;
        try {
            // The node class is looked up by name; if it is absent, registration fails with
            // NoClassDefFoundError.
            anchorClass = Class.forName("org.commonmark.ext.anchor.Anchor");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return Collections.singleton(anchorClass);
    }

    @Override
    public void render(Node node) {
        // extendAttributes starts from an empty map, so the id comes only from attribute providers
        // such as AnchorIdAttributeProvider.
        Map<String, String> attributes = context.extendAttributes(node, Collections.<String, String>emptyMap());
        if (node.getParent() instanceof Heading) {
            // Children are not rendered here, so "{#intro}" in a heading produces only the empty a
            // element.
            html.tag("a", attributes);
            html.tag("/a");
        } else {
            html.raw("{");
            renderChildren(node);
            html.raw("}");
        }
    }

    private void renderChildren(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null) {
            Node next = node.getNext();
            context.render(node);
            node = next;
        }
    }
}
