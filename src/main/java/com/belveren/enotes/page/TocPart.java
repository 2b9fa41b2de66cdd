package com.belveren.enotes.page;

import com.belveren.enotes.compat.TableOfContents;
import com.belveren.enotes.compat.YamlMap;

/**
 * I build the table of contents from the html parameter.
 */
public final class TocPart {
    private final YamlMap yamlMap;

    private final String html;

    /**
     * Constructor.
     *
     * @param yamlMap  the yaml map.
     * @param html  a page's html.
     */
    public TocPart(YamlMap yamlMap, String html) {
        this.yamlMap = yamlMap;
        this.html = html;
    }

    /**
     * the toc title heading, if any, followed by the contents
     */
    public String toString() {
        return yamlMap.containsKey("toc") ? ((this.yamlMap.hasItems("toc") ? ("<h2 id=\"toc_title\" class=\"nocount\">" + this.yamlMap.getFirstItem("toc") + "</h2>\n") : "") + new TableOfContents(this.html).buildToc()): "";
    }
}
