/*
 * Lazily builds one CommonMark parser and one HTML renderer and shares them across the app through
 * two static getters. The first call to either getter constructs the single holder, and init fills
 * in both objects at that point. Both builders receive the same extension lists, so any syntax the
 * parser is set up to recognise, such as tables, strikethrough, marks, superscript and YAML front
 * matter, is also known to the renderer. Callers never construct the class themselves; they ask
 * for the parser, parse text, and hand the resulting nodes to the renderer.
 */
package com.belveren.enotes.CM;

import java.util.Arrays;
import java.util.List;

import org.commonmark.Extension;
import org.commonmark.ext.anchor.AnchorExtension;
import org.commonmark.ext.autolink.AutolinkExtension;
import org.commonmark.ext.front.matter.YamlFrontMatterExtension;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.ext.heading.anchor.HeadingAnchorExtension;
import org.commonmark.ext.ins.InsExtension;
import org.commonmark.ext.mark.MarkExtension;
import org.commonmark.ext.sup.SupExtension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class CMConsts {

    /**
     * Shared holder, null until the first getter call; after that both getters read from this same
     * object, so the parser and renderer always come from one init run.
     */
    private static CMConsts instance;
    private Parser mParser;
    private HtmlRenderer mRenderer;

    private void init() {

        // Each extension sits in its own one-element list so the same list objects can be passed
        // unchanged to both builders below.
        List<Extension> extensions = Arrays.asList(TablesExtension.create());
        List<Extension> extensions4 = Arrays.asList(AutolinkExtension.create());
        List<Extension> extensions6 = Arrays.asList(StrikethroughExtension.create());
        List<Extension> extensions10 = Arrays.asList(InsExtension.create());
        List<Extension> extensions11 = Arrays.asList(HeadingAnchorExtension.create());
        List<Extension> extensions12 = Arrays.asList(MarkExtension.create());
        List<Extension> extensions13 = Arrays.asList(SupExtension.create());
        List<Extension> extensions14 = Arrays.asList(YamlFrontMatterExtension.create());
        List<Extension> extensions2 = Arrays.asList(AnchorExtension.create());

        // Every extension is registered on the parser so that it recognises the extra syntax while
        // building the node tree.
        mParser = Parser.builder()
                .extensions(extensions)
                .extensions(extensions4)
                .extensions(extensions6)
                .extensions(extensions10)
                .extensions(extensions11)
                .extensions(extensions12)
                .extensions(extensions13)
                .extensions(extensions14)
                .build();

        // The renderer gets the same lists as the parser, so extension nodes produced during
        // parsing can be turned into HTML.
        mRenderer = HtmlRenderer.builder()
                .extensions(extensions)
                .extensions(extensions4)
                .extensions(extensions6)
                .extensions(extensions10)
                .extensions(extensions11)
                .extensions(extensions12)
                .extensions(extensions13)
                .extensions(extensions14)
                .build();

    }

    CMConsts() {
        init();
    }

    /**
     * Creates the holder on first use and returns the parser built in init.
     */
    public static Parser getParser(){
        if (instance == null) instance = new CMConsts();
        return instance.mParser;
    }

    /**
     * Creates the holder if getParser has not already done so, then returns the renderer built in
     * the same init call.
     */
    public static HtmlRenderer getRenderer() {
        if (instance == null) instance = new CMConsts();
        return instance.mRenderer;
    }
}
