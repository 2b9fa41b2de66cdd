package com.belveren.enotes.compat;

import android.text.TextUtils;

import com.belveren.enotes.markup.FileMacroProcessor;
import com.belveren.enotes.markup.HashtagProcessor;
import com.belveren.enotes.markup.plugin.MarkupPluginFactory;
import com.belveren.enotes.files.NoteFile;

import g.a.d.t;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class MarkdownRenderer {

    /**
     * Each extension list goes to both builders below, so the parser and renderer share one set. A
     * list added to only one of them would parse nodes the renderer ignores, or the reverse.
     */
    private static final List<g.a.a> baseExtensions = Collections.singletonList(g.a.b.c.b.g_2.c());
    private static final List<g.a.a> strikeExtensions = Collections.singletonList(g.a.b.a.a.c());
    private static final List<g.a.a> autolinkExtensions = Collections.singletonList(g.a.b.c.a.c_2.c());
    private static final List<g.a.a> mathExtensions = Collections.singletonList(g.a.b.e.c_2.c());
    private static final List<g.a.a> tocExtensions = Collections.singletonList(g.a.b.d.a.b_2.c());
    private static final List<g.a.a> yamlExtensions = Collections.singletonList(g.a.b.f.c_2.c());
    private static final List<g.a.a> tableExtensions = Collections.singletonList(g.a.b.g.c_2.c());
    private static final List<g.a.a> mermaidExtensions = Collections.singletonList(MarkupPluginFactory.create());

    private static final g.a.e.b_2 parser;

    private static final g.a.f.b.h HTML_RENDERER;

    static {
        // Parser and renderer are built once when the class loads and are shared by every
        // instance.
        g.a.e.b_2.b_3 parserBuilder = g.a.e.b_2.a();
        parserBuilder.g(baseExtensions);
        parserBuilder.g(strikeExtensions);
        parserBuilder.g(autolinkExtensions);
        parserBuilder.g(mathExtensions);
        parserBuilder.g(tocExtensions);
        parserBuilder.g(yamlExtensions);
        parserBuilder.g(tableExtensions);
        parserBuilder.g(mermaidExtensions);
        g.a.e.b_2 builtParser = parserBuilder.d();
        parser = builtParser;

        g.a.f.b.h.b_2 rendererBuilder = g.a.f.b.h.f();
        rendererBuilder.h(baseExtensions);
        rendererBuilder.h(strikeExtensions);
        rendererBuilder.h(autolinkExtensions);
        rendererBuilder.h(mathExtensions);
        rendererBuilder.h(tocExtensions);
        rendererBuilder.h(yamlExtensions);
        rendererBuilder.h(tableExtensions);
        rendererBuilder.h(mermaidExtensions);
        g.a.f.b.h builtRenderer = rendererBuilder.g();
        HTML_RENDERER = builtRenderer;
    }

    /**
     * A TreeSet keeps tags sorted and without duplicates, so the joined string is ordered.
     */
    private final TreeSet<String> hashtags = new TreeSet<>();
    private final String source;

    public MarkdownRenderer(String string) {
        source = string;
    }

    /**
     * hashtags is never cleared, so a second render on the same instance reports the earlier tags
     * as well.
     */
    public final String render(String fileForDate, HashtagCallback hashtagCallback) {
        t document = parser.b(source);
        FileMacroProcessor fileMacro = new FileMacroProcessor(new NoteFile(fileForDate));
        // The file macro pass visits the document before the hashtag pass.
        document.a(fileMacro);
        HashtagProcessor hashtagProcessor = new HashtagProcessor(new HashtagProcessor.Callback() {
            @Override
            public final void onHashtag(String callbackTag) {
                getHashtags().add(callbackTag);
            }
        });
        document.a(hashtagProcessor);
        String html = HTML_RENDERER.h(document);
        // Html decoration follows the same order: file macros first, then hashtags on that output.
        String decorated = hashtagProcessor.decorateHashtags(fileMacro.decorateHtml(html));
        // Tags are joined with single spaces. The callback gets an empty string when none were
        // found.
        hashtagCallback.onHashtags(TextUtils.join(" ", hashtags));

        return decorated;
    }

    public final TreeSet<String> getHashtags() {
        return hashtags;
    }

    public interface HashtagCallback {
        void onHashtags(String tags);
    }
}
