package com.belveren.enotes.page;

import com.belveren.enotes.compat.RegexReplacer;
import com.belveren.enotes.compat.YamlMap;
import kotlin.Pair;

/**
 * I render prerender config data to the page html.
 */
public final class PrerenderPart {
    private final YamlMap yamlMap;
    private String html;
    private Pair<Boolean, String> result;

    /**
     * Constructor
     *
     * @param yamlMap  the yaml map
     * @param html  a page's html
     */
    public PrerenderPart(YamlMap yamlMap, String html) {
        this.yamlMap = yamlMap;
        this.html = html;
        this.result = new Pair<>(false, "");
    }

    /**
     * The last callback state: whether the replacer reported, and the text it passed.
     */
    public Pair<Boolean, String> getResult() {return this.result;}

    /**
     * applies the page's prerender config data to the page html.
     */
    public String render() {
        if (yamlMap.containsKey("prerender")) {
            String prerender = this.yamlMap.getFirstItem("prerender");
            this.html = new RegexReplacer(it -> {
                this.setResult(new Pair<>(true, it));
            }, this.html, prerender).applyRegexes();
        }
        return this.html;
    }

    public void setResult(Pair<Boolean, String> result) {this.result = result;}
}
