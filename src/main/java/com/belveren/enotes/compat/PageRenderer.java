/*
 * Renders the current note into a ScrollWebView and carries out the follow-up work. render gives
 * the web view to the shared RenderContext, runs the style processor and HTML renderer to get a
 * TemplateContext, shows any error, and loads the HTML. It then decides whether to scroll to the
 * top and clears the pending page title. Finally it may update the file's tags from the template
 * header and may start an HTML export.
 */
package com.belveren.enotes.compat;

import com.belveren.enotes.HtmlExporter;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.console.ConsoleView;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.tags.FileTagEditor;
import com.belveren.enotes.util.ViewUtilsKt;
import com.belveren.enotes.webviews.ScrollWebView;

public final class PageRenderer {
    private final RenderContext context;
    private final ScrollWebView webView;
    /**
     * Mode 2 is print mode: it marks the context for public output and always loads the result as
     * plain text.
     */
    private final int mode;
    private final boolean exportToFile;
    private final boolean indexTags;
    private final MainScreen screen;

    public PageRenderer(
            RenderContext context,
            ScrollWebView webView,
            int mode,
            boolean exportToFile,
            boolean indexTags,
            MainScreen screen
    ) {
        this.context = context;
        this.webView = webView;
        this.mode = mode;
        this.exportToFile = exportToFile;
        this.indexTags = indexTags;
        this.screen = screen;
    }

    public final TemplateContext render() {
        context.setWebView(this.webView);
        // Print mode is only switched on here, never off, so a context reused after a mode 2
        // render keeps it.
        if (this.mode == 2) {
            this.context.setPrintMode(true);
        }

        StyleProcessor styleProcessor = new StyleProcessor(context);
        HtmlRenderer htmlRenderer = new HtmlRenderer(styleProcessor);
        TemplateContext templateContext = htmlRenderer.render();
        // With an error, its text is shown in the console, if one is attached.
        if (templateContext.getHasError()) {
            ConsoleView consoleView = context.getConsole();
            if (consoleView != null) {
                consoleView.showError(templateContext.getErrorText());
            }
        }

        // Outside print mode the MIME type is left empty, unless Markdown rendering is turned off
        // in the preferences, in which case the HTML is loaded as plain text.
        if (this.mode != 2) {
            AppPreferences options = AppPreferences.getInstance();
            if (!options.isMdRenderOff()) {
                this.webView.loadDataWithBaseURL("", templateContext.getHtml(), "", "UTF-8", "about:blank");
            } else {
                this.webView.loadDataWithBaseURL("", templateContext.getHtml(), "text/plain", "UTF-8", "about:blank");
            }
        } else {
            this.webView.loadDataWithBaseURL("", templateContext.getHtml(), "text/plain", "UTF-8", "about:blank");
        }

        if (!this.webView.getMustRestorePosition()) {
            AppPreferences options = AppPreferences.getInstance();
            CharSequence internalLink = options.getPageTitle();
            // Only scroll to the top when no internal link is pending
            if (internalLink.length() == 0) {
                ViewUtilsKt.scrollWebViewToTop(this.webView);
            }
        }

        // The page title is cleared only after the scroll check above has read it, so a pending
        // internal link suppresses exactly one scroll to the top.
        AppPreferences options = AppPreferences.getInstance();
        options.setPageTitle("");
        if (this.indexTags) {
            // The template header is passed as the tag text for the context's base file.
            String tags = templateContext.getHeader();
            (new FileTagEditor(context.getBaseFile(), tags)).applyTag();
        }

        // Export needs all three: a request, a non-empty export extension and a screen.
        if (this.exportToFile && !"".equals(templateContext.getExportExtension())) {
            if (screen != null) {
                HtmlExporter htmlExporter = new HtmlExporter(screen, false, templateContext.getExportExtension());
                htmlExporter.startExport();
            }
        }

        return templateContext;
    }
}
