// Stand-in for the commonmark "mark" extension (org.commonmark.ext.mark.MarkExtension), which Maven
// Central does not serve: ==text== is parsed into a Mark node and rendered as <mark>text</mark>.
// Modelled on commonmark-ext-ins.
package org.commonmark.ext.mark;

import org.commonmark.Extension;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;
import org.commonmark.renderer.NodeRenderer;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.Collections;
import java.util.Set;

public class MarkExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    public static class Mark extends CustomNode {
    }

    private MarkExtension() {
    }

    public static Extension create() {
        return new MarkExtension();
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new DelimiterProcessor() {
            public char getOpeningCharacter() { return '='; }
            public char getClosingCharacter() { return '='; }
            public int getMinLength() { return 2; }

            public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
                return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
            }

            public void process(Text opener, Text closer, int delimiterUse) {
                Node mark = new Mark();
                for (Node n = opener.getNext(); n != null && n != closer; ) {
                    Node next = n.getNext();
                    mark.appendChild(n);
                    n = next;
                }
                opener.insertAfter(mark);
            }
        });
    }

    @Override
    public void extend(HtmlRenderer.Builder rendererBuilder) {
        rendererBuilder.nodeRendererFactory(context -> new NodeRenderer() {
            public Set<Class<? extends Node>> getNodeTypes() {
                return Collections.<Class<? extends Node>>singleton(Mark.class);
            }

            public void render(Node node) {
                context.getWriter().tag("mark", context.extendAttributes(node, "mark", Collections.<String, String>emptyMap()));
                for (Node n = node.getFirstChild(); n != null; ) {
                    Node next = n.getNext();
                    context.render(n);
                    n = next;
                }
                context.getWriter().tag("/mark");
            }
        });
    }
}
