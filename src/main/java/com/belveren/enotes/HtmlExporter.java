/*
 * Exports the open note as an HTML file. startExport hands this object to a BackgroundTask, and
 * run posts buildFile to the UI thread. There HtmlBuilder renders the note, wraps it in a
 * template, rewrites note links, saves the result and stores it in outputFile. onComplete reads
 * outputFile to optionally open it, then shows a message and reloads the file drawer.
 */
package com.belveren.enotes;

import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.compat.RenderContext;
import com.belveren.enotes.compat.TemplateContext;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.BackgroundTask;
import com.belveren.enotes.util.Utils;
import com.belveren.enotes.webviews.MainWebView;

public class HtmlExporter implements BackgroundTask.TaskCallback {

    private final MainScreen host;
    private final String extension;
    private final boolean openAfterExport;
    private NoteFile outputFile;

    public HtmlExporter(MainScreen host, boolean openAfterExport, String extension) {
        this.host = host;
        this.extension = extension;
        this.openAfterExport = openAfterExport;
    }

    private class HtmlBuilder {
        public NoteFile build() {
            RenderContext localContext = new RenderContext();
            localContext.setBaseDirectory(host.getPath(),host.getName());
            localContext.setCommonmarkText(host.getNoteText());
            localContext.setConsole(host.getConsole());

            TemplateContext templateContext = new MainWebView(host.getMain(), null).openPage(localContext, 2, false, false);

            String html = templateContext.getHtml();
            String defaultTemplateName = templateContext.getTemplateName();
            // The template is looked up as a ".text" file next to the note; without one, the
            // template from preferences is used.
            if (!defaultTemplateName.endsWith(".text")) {
                defaultTemplateName += ".text";
            }
            NoteFile templateFile = new NoteFile(host.getPath(), defaultTemplateName);

            String templateText = templateFile.exists() ? templateFile.readText(): AppPreferences.getInstance().getHtmlTemplate();
            Transclusion transclusion = new Transclusion(templateText, templateFile.toString(), 0);
            templateText = transclusion.render();
            // {{content}} is swapped for this escaped token before applyVariables runs, so the
            // substitution leaves it alone; the token is then replaced by the rendered page. If
            // the template has no {{content}}, the rendered page is saved without the template.
            String xtoken = "{\\{content}\\}";
            templateText = templateText.replace("{{content}}", xtoken);
            String newText = templateContext.applyVariables(templateText);

            if (newText.contains(xtoken)) {
                html = newText.replace(xtoken, html);
            }

            String htmlExtension = extension;
            // Only .html, .php and .htm are kept as given; any other extension is replaced by the
            // preferred one from settings.
            if (!".html".equalsIgnoreCase(htmlExtension)
                    && !".php".equalsIgnoreCase(htmlExtension)
                    && !".htm".equalsIgnoreCase(htmlExtension)) {
                htmlExtension = AppPreferences.getInstance().getHtmlExtensionList();
            }

            if (AppPreferences.getInstance().isMdTransform()) {
                // The greedy prefix matches the last ".md" inside an href whose value is followed
                // directly by ">". With .html as the extension, href="notes/a.md"> becomes
                // href="notes/a.html">; the other note extensions below work the same way.
                html = html.replaceAll("(href=\"[^\"]*)(\\.md)([^\"]*\">)", "$1" + htmlExtension + "$3");
            }

            if (AppPreferences.getInstance().isMkdTransform()) {
                html = html.replaceAll("(href=\"[^\"]*)(\\.mkd)([^\"]*\">)", "$1" + htmlExtension + "$3");
            }

            if (AppPreferences.getInstance().isTxtTransform()) {
                html = html.replaceAll("(href=\"[^\"]*)(\\.txt)([^\"]*\">)", "$1" + htmlExtension + "$3");
            }

            if (AppPreferences.getInstance().isCmTransform()) {
                html = html.replaceAll("(href=\"[^\"]*)(\\.cm)([^\"]*\">)", "$1" + htmlExtension + "$3");
            }

            if (AppPreferences.getInstance().isMarkdownTransform()) {
                html = html.replaceAll("(href=\"[^\"]*)(\\.markdown)([^\"]*\">)", "$1" + htmlExtension + "$3");
            }

            if (AppPreferences.getInstance().isPathTransform()) {
                html = html.replace("file://" + host.getPath() + "/", "");
            }

            String baseHtmlFileName = Utils.stripExtension(host.getName());
            baseHtmlFileName = baseHtmlFileName + htmlExtension;

            String htmlFolder = host.getPath();
            // With this setting the file goes into an "_html" subfolder, created if needed.
            if (AppPreferences.getInstance().isExportHtmlFolder()) {
                htmlFolder += "/_html";
                new NoteFile(host.getPath() + "/_html").createDirectory();
            }

            NoteFile result = new NoteFile(htmlFolder, baseHtmlFileName);

            result.saveText(host.getMain(), html, false);
            return result;
        }
    }

    private void buildFile() {
        this.outputFile = new HtmlBuilder().build();
    }

    @Override
    public void onComplete() {
        if (openAfterExport && outputFile.isFile()) {
            host.getMain().openFile(outputFile, true);
        }
        host.showSnackbar("HTML exported!");
        host.getFileDrawer().reload(false);
    }

    public void startExport() {
        BackgroundTask task = new BackgroundTask(host.getMain(), "Exporting HTML...", this);
        task.start();
    }

    @Override
    public void run() {
        // Building creates a MainWebView, so it is posted to the UI thread rather than run on the
        // task's thread.
        host.getMain().runOnUiThread(() -> buildFile());
    }
}
