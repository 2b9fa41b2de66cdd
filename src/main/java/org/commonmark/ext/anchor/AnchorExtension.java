/*
 * Adds anchor support to both halves of the commonmark pipeline. The parser gets a delimiter
 * processor that turns brace-wrapped text into Anchor nodes. The HTML renderer gets a node
 * renderer that writes those nodes and an attribute provider that gives them an id. Instances come
 * only from create(), since the constructor is package-private. The same object must be passed to
 * both Parser.Builder and HtmlRenderer.Builder, because without the parser half no Anchor nodes
 * exist for the renderer parts to act on.
 */
package org.commonmark.ext.anchor;

import org.commonmark.Extension;
import org.commonmark.ext.anchor.internal.AnchorDelimiterProcessor;
import org.commonmark.ext.anchor.internal.AnchorIdAttributeProvider;
import org.commonmark.ext.anchor.internal.AnchorNodeRenderer;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.NodeRenderer;
import org.commonmark.renderer.html.AttributeProvider;
import org.commonmark.renderer.html.AttributeProviderContext;
import org.commonmark.renderer.html.AttributeProviderFactory;
import org.commonmark.renderer.html.HtmlNodeRendererContext;
import org.commonmark.renderer.html.HtmlNodeRendererFactory;
import org.commonmark.renderer.html.HtmlRenderer;

public class AnchorExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    AnchorExtension() {
    }

    public static Extension create() {
        return new AnchorExtension();
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new AnchorDelimiterProcessor());
    }

    @Override
    public void extend(HtmlRenderer.Builder rendererBuilder) {
        rendererBuilder.nodeRendererFactory(new AnchorNodeRendererFactory());
        rendererBuilder.attributeProviderFactory(new AnchorIdProviderFactory());
    }

    class AnchorNodeRendererFactory implements HtmlNodeRendererFactory {

        @Override
        public NodeRenderer create(HtmlNodeRendererContext context) {
            return new AnchorNodeRenderer(context);
        }
    }

    class AnchorIdProviderFactory implements AttributeProviderFactory {

        @Override
        public AttributeProvider create(AttributeProviderContext context) {
            return AnchorIdAttributeProvider.create();
        }
    }
}
