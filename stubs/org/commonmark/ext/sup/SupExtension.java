// Stand-in for the commonmark "sup" extension (org.commonmark.ext.sup.SupExtension), which Maven
// Central does not serve: ^text^ is parsed into a Sup node and rendered as <sup>text</sup>.
// Modelled on commonmark-ext-ins.
package org.commonmark.ext.sup;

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

public class SupExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    public static class Sup extends CustomNode {
    }

    private SupExtension() {
    }

    public static Extension create() {
        return new SupExtension();
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new DelimiterProcessor() {
            public char getOpeningCharacter() { return '^'; }
            public char getClosingCharacter() { return '^'; }
            public int getMinLength() { return 1; }

            public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
                return opener.length() >= 1 && closer.length() >= 1 ? 1 : 0;
            }

            public void process(Text opener, Text closer, int delimiterUse) {
                Node sup = new Sup();
                for (Node n = opener.getNext(); n != null && n != closer; ) {
                    Node next = n.getNext();
                    sup.appendChild(n);
                    n = next;
                }
                opener.insertAfter(sup);
            }
        });
    }

    @Override
    public void extend(HtmlRenderer.Builder rendererBuilder) {
        rendererBuilder.nodeRendererFactory(context -> new NodeRenderer() {
            public Set<Class<? extends Node>> getNodeTypes() {
                return Collections.<Class<? extends Node>>singleton(Sup.class);
            }

            public void render(Node node) {
                context.getWriter().tag("sup", context.extendAttributes(node, "sup", Collections.<String, String>emptyMap()));
                for (Node n = node.getFirstChild(); n != null; ) {
                    Node next = n.getNext();
                    context.render(n);
                    n = next;
                }
                context.getWriter().tag("/sup");
            }
        });
    }
}
