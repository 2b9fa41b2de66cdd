/*
 * Passed to the Parser and HtmlRenderer builders through create. On the parser side it adds the
 * BraceAttributes delimiter processor. On the renderer side it installs an AttributePlugin.
 */
package com.belveren.enotes.markup.plugin;

import com.belveren.enotes.markdown.attr.AttributePlugin;
import com.belveren.enotes.markdown.attr.BraceAttributes;

import org.commonmark.Extension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Extension registering the attribute parser part and the attribute provider.
 */
public class MarkupPluginFactory implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    private MarkupPluginFactory() {
    }

    public static Extension create() {
        return new MarkupPluginFactory();
    }

    @Override
    public void extend(HtmlRenderer.Builder rendererBuilder) {
        // The factory ignores its context argument and returns a new AttributePlugin each time it
        // is asked.
        rendererBuilder.attributeProviderFactory(it -> AttributePlugin.create());
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new BraceAttributes());
    }
}
