package com.belveren.enotes.page;

import com.belveren.enotes.compat.TableOfContents;
import com.belveren.enotes.compat.YamlMap;

/**
 * I build the table of contents from the process parameter.
 */
public final class TocPart {
    private final YamlMap yamlMap;

    private final String process;

    /**
     * Constructor.
     *
     * @param yamlMap  the yaml map.
     * @param process  a page's html.
     */
    public TocPart(YamlMap yamlMap, String process) {
        this.yamlMap = yamlMap;
        this.process = process;
    }

    /**
     * the toc title heading, if any, followed by the contents
     */
    public String toString() {
        return yamlMap.containsKey("toc") ? ((this.yamlMap.hasItems("toc") ? ("<h2 id=\"toc_title\" class=\"nocount\">" + this.yamlMap.getFirstItem("toc") + "</h2>\n") : "") + new TableOfContents(this.process).buildToc()): "";
    }
}
