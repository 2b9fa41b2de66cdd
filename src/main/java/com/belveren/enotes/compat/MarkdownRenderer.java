/*
 * Turns one Markdown string into HTML and gathers the hashtags found in it. A single parser and a
 * single HTML renderer, set up once with the same commonmark extensions, are shared by all
 * instances. render parses the source and lets a file macro visitor and a hashtag visitor walk the
 * tree. It then renders the tree to HTML, has both processors decorate that HTML, and reports the
 * collected tags through the callback.
 */
package com.belveren.enotes.compat;

import android.text.TextUtils;

import com.belveren.enotes.markup.FileMacroProcessor;
import com.belveren.enotes.markup.HashtagProcessor;
import com.belveren.enotes.markup.plugin.MarkupPluginFactory;
import com.belveren.enotes.files.NoteFile;

import org.commonmark.Extension;
import org.commonmark.ext.autolink.AutolinkExtension;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.ext.heading.anchor.HeadingAnchorExtension;
import org.commonmark.ext.ins.InsExtension;
import org.commonmark.ext.mark.MarkExtension;
import org.commonmark.ext.sup.SupExtension;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class MarkdownRenderer {

    /**
     * Each extension list is given to both the parser and the renderer, so every node type the
     * parser can produce also has a renderer.
     */
    private static final List<Extension> tablesExtensions = Collections.singletonList(TablesExtension.create());
    private static final List<Extension> autolinkExtensions = Collections.singletonList(AutolinkExtension.create());
    private static final List<Extension> strikethroughExtensions = Collections.singletonList(StrikethroughExtension.create());
    private static final List<Extension> insExtensions = Collections.singletonList(InsExtension.create());
    private static final List<Extension> headingAnchorExtensions = Collections.singletonList(HeadingAnchorExtension.create());
    private static final List<Extension> markExtensions = Collections.singletonList(MarkExtension.create());
    private static final List<Extension> supExtensions = Collections.singletonList(SupExtension.create());
    private static final List<Extension> markupPluginExtensions = Collections.singletonList(MarkupPluginFactory.create());

    private static final Parser parser;

    private static final HtmlRenderer HTML_RENDERER;

    static {
        Parser.Builder parserBuilder = Parser.builder();
        parserBuilder.extensions(tablesExtensions);
        parserBuilder.extensions(autolinkExtensions);
        parserBuilder.extensions(strikethroughExtensions);
        parserBuilder.extensions(insExtensions);
        parserBuilder.extensions(headingAnchorExtensions);
        parserBuilder.extensions(markExtensions);
        parserBuilder.extensions(supExtensions);
        parserBuilder.extensions(markupPluginExtensions);
        parser = parserBuilder.build();

        HtmlRenderer.Builder rendererBuilder = HtmlRenderer.builder();
        rendererBuilder.extensions(tablesExtensions);
        rendererBuilder.extensions(autolinkExtensions);
        rendererBuilder.extensions(strikethroughExtensions);
        rendererBuilder.extensions(insExtensions);
        rendererBuilder.extensions(headingAnchorExtensions);
        rendererBuilder.extensions(markExtensions);
        rendererBuilder.extensions(supExtensions);
        rendererBuilder.extensions(markupPluginExtensions);
        HTML_RENDERER = rendererBuilder.build();
    }

    /**
     * The set is sorted and free of duplicates. It is never cleared, so repeated render calls on
     * one instance also report tags from earlier calls.
     */
    private final TreeSet<String> hashtags = new TreeSet<>();
    private final String source;

    public MarkdownRenderer(String string) {
        source = string;
    }

    /**
     * Both visitors must walk the tree before HTML_RENDERER reads it. The decorations run
     * afterwards on the rendered string, file macros first and hashtags second.
     */
    public final String render(String fileForDate, HashtagCallback hashtagCallback) {
        Node document = parser.parse(source);
        FileMacroProcessor fileMacro = new FileMacroProcessor(new NoteFile(fileForDate));
        document.accept(fileMacro);
        HashtagProcessor hashtagProcessor = new HashtagProcessor(new HashtagProcessor.Callback() {
            @Override
            public final void onHashtag(String callbackTag) {
                getHashtags().add(callbackTag);
            }
        });
        document.accept(hashtagProcessor);
        String html = HTML_RENDERER.render(document);
        String decorated = hashtagProcessor.decorateHashtags(fileMacro.decorateHtml(html));
        // Tags are joined with single spaces in sorted order, so tags b and a arrive as "a b". An
        // empty set gives an empty string.
        hashtagCallback.onHashtags(TextUtils.join(" ", hashtags));

        return decorated;
    }

    /**
     * Returns the live set rather than a copy; the hashtag callback above writes into this same
     * set.
     */
    public final TreeSet<String> getHashtags() {
        return hashtags;
    }

    public interface HashtagCallback {
        void onHashtags(String tags);
    }
}
