/*
 * Exports the open document as an HTML file in its folder or in an _html subfolder. exportHtml
 * hands this object to AsyncManager: run renders through ExportHtml and keeps the written file in
 * exportedFile, and onTaskFinished can open that file, shows a snackbar and refreshes the drawer.
 * ExportHtml converts the document with host.wvHTML().toMarkDown, wraps it in the folder's
 * template or the configured default, rewrites links according to the transform options and saves
 * the result.
 */
package com.belveren.enotes;

import com.belveren.enotes.CM.CMObject;
import com.belveren.enotes.CM.CMResult;
import com.belveren.enotes.MyFile.MyFile;

public class Exporter implements AsyncManager.Interface {
    private final D host;
    private final String htmlExt;
    private MyFile exportedFile;
    /**
     * When true, the exported file is opened once the task finishes.
     */
    private final boolean mIsJumpToFile;

    public Exporter(D h, boolean isJumpToFile, String ext){
        host=h;
        htmlExt=ext;
        mIsJumpToFile=isJumpToFile;
    }

    public void exportHtml(){

        new AsyncManager(host.main(), "Exporting HTML...", this).run();
    }

    @Override
    public void run() {
        ExportHtml pc = new ExportHtml();
        // onTaskFinished reads exportedFile, so this must complete first.
        exportedFile = pc.export();
    }

    @Override
    public void onTaskFinished() {

        if(mIsJumpToFile) {
            // The file is opened only if it exists on disk after the write.
            if (exportedFile.isFile()) {
                host.main().jumpToFile(exportedFile, true);
            }
        }

        host.snackMAShort("HTML exported!");

        // The drawer is refreshed so the new file appears in the list.
        host.drawer().update(false);

    }

    private class ExportHtml {

        public MyFile export() {
            CMObject cmo=new CMObject();
            cmo.setCurrentFolderAndFile(host.getCurrentFileDirectory(), host.getCurrentFile());
            cmo.setCmString(host.getDocument());
            cmo.setConsole(host.console());
            // The result supplies the HTML body through toString, plus the template name and the
            // yaml lookup used below.
            CMResult result = host.wvHTML().toMarkDown(cmo, 1, false, true);
            String stringToExport = result.toString();

            //load template file if it exists

            String templateName = result.getTemplateName();

            // A missing .text suffix is appended, so template "blog" is looked up as blog.text in
            // the document's folder.
            if (!templateName.endsWith(".text")) {
                templateName += ".text";
            }

            MyFile templateFile = new MyFile(host.getCurrentFileDirectory(), templateName);



            String templateString;
            // Without that file, the configured default template is used instead.
            if (templateFile.exists()) {
                templateString = templateFile.readTextFile();
            } else {
                templateString = O.i().getHtmlTemplate();
            }

            // file for transclude mechanism


            templateString = new Transclude().commit(templateString, templateFile.toString(), 0);

            // protect the content placeholder, then search in yaml
            templateString = result.searchInYamls(templateString.replace("{{content}}", "{\\{content}\\}"));

            //if a template is there - insert stringToExport in templateString

            if (templateString.indexOf("{\\{content}\\}")>-1) {
                // If the template lacks the protected placeholder, the template text is dropped
                // and only the rendered body is written.
                stringToExport = templateString.replace("{\\{content}\\}", stringToExport);
            }

            String extensionToExport;
            // Only .html, .php or .htm, in any case, are accepted; null or any other value falls
            // back to the default extension.
            if (htmlExt == null ||
                    !(htmlExt.equalsIgnoreCase(".html") ||
                            htmlExt.equalsIgnoreCase(".php") ||
                            htmlExt.equalsIgnoreCase(".htm")))
                extensionToExport = O.i().getDefaultHtmlExtesion();
            else
                extensionToExport = htmlExt;

            if (O.i().isMdTransform()) {
                // Rewrites .md inside href values to the export extension: href="notes.md#a">
                // becomes href="notes.html#a">. The closing quote must be followed directly by >,
                // so a link with another attribute after href is left unchanged.
                stringToExport = stringToExport.replaceAll("(href=\\\"[^\\\"]*)(\\.md)([^\\\"]*\\\"\\>)", "$1" + extensionToExport + "$3");
            }

            // The same rewrite is repeated for each enabled extension; the options are
            // independent, so several can apply one after another.
            if (O.i().isMkdTransform()) {
                stringToExport = stringToExport.replaceAll("(href=\\\"[^\\\"]*)(\\.mkd)([^\\\"]*\\\"\\>)", "$1" + extensionToExport + "$3");
            }

            if (O.i().istxtTransform()) {
                stringToExport = stringToExport.replaceAll("(href=\\\"[^\\\"]*)(\\.txt)([^\\\"]*\\\"\\>)", "$1" + extensionToExport + "$3");
            }

            if (O.i().isCmTransform()) {
                stringToExport = stringToExport.replaceAll("(href=\\\"[^\\\"]*)(\\.cm)([^\\\"]*\\\"\\>)", "$1" + extensionToExport + "$3");
            }

            if (O.i().isMarkdownTransform()) {
                stringToExport = stringToExport.replaceAll("(href=\\\"[^\\\"]*)(\\.markdown)([^\\\"]*\\\"\\>)", "$1" + extensionToExport + "$3");
            }

            if (O.i().ispathTransform()) {
                stringToExport = stringToExport.replace("file://" + host.getCurrentFileDirectory() + "/", "");
            }

            String nameToExport = Z.getNameWithoutExtension(host.getCurrentFile()) + extensionToExport;

            String outPath = host.getCurrentFileDirectory();

            // With this option the file goes into an _html subfolder, which is created first.
            if (O.i().isExportToHtmlFolder()) {
                outPath += "/_html";
                new MyFile(host.getCurrentFileDirectory() + "/_html").mkDirWithoutMessage();
            }

            MyFile f = new MyFile(outPath, nameToExport);

            f.saveFile(host.main(), stringToExport, false);

            return f;
        }
    }
}
