/*
 * Carries the outcome of a render: the HTML text, the chosen export extension, a template name and
 * the note's YAML front-matter values. searchInYamls fills placeholders in an export template with
 * those YAML values.
 */
package com.belveren.enotes.CM;

import java.util.List;
import java.util.Map;

public class CMResult {

    private String mRendered;
    private String exportExtension;
    private String templateName;
    private Map<String, List<String>> yamls;

    public void setExportExtension(String exportExtension) {
        this.exportExtension = exportExtension;
    }

    public String getExportExtension() {
        return this.exportExtension;
    }

    public CMResult() {
    }

    /**
     * Returns this so that a result can be created and filled in a single expression.
     */
    public CMResult setRendered(String rendered) {
        mRendered = rendered;
        return this;
    }

    /**
     * Returns the rendered HTML itself, so printing or concatenating a result yields the page
     * content.
     */
    @Override
    public String toString() {
        return mRendered;
    }

    public void setYamlsForExporter(Map<String, List<String>> yamls) {
        this.yamls = yamls;
    }

    /**
     * Needs setYamlsForExporter to have been called first, because the loop reads yamls directly.
     */
    public String searchInYamls(String template) {
        String result = template;

        for (Map.Entry<String, List<String>> entry : yamls.entrySet()) {
            String k = entry.getKey();
            // Keys with an empty value list are skipped; for the rest, only the first value is
            // used.
            if (entry.getValue().size() > 0) {
                String v = entry.getValue().get(0);
                // The key is lowercased, so for {"Title": ["My note"]} the template
                // "<h1>{{title}}</h1>" becomes "<h1>My note</h1>", while a placeholder written as
                // "{{Title}}" is left as it is.
                String key = new StringBuffer("{{").append(k.toLowerCase()).append("}}").toString();
                result = result.replace(key, v);
            }
        }
        return result.replaceAll("", "");
    }

    public String getTemplateName() {
        // Falls back to "template" when no name has been set, and stores that default in the
        // field.
        if (templateName == null) {
            templateName = "template";
        }
        return templateName;
    }

    public void setTemplateName(String s) {
        templateName = s;
    }
}
