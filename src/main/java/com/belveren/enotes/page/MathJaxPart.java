package com.belveren.enotes.page;

import com.belveren.enotes.compat.YamlMap;
import com.belveren.enotes.files.AssetText;
import kotlin.text.StringsKt;

/**
 * I supply config data for attaching MathJax to the page.
 */
public final class MathJaxPart {
    private final YamlMap yamlMap;

    private final boolean forceMath;
    private final boolean dollarMode;

    private final String content;

    /**
     * Constructor
     *
     * @param forceMath use even if not explicitly configured
     * @param dollarMode also treat a single $ as a math delimiter and use the dollar init
     */
    public MathJaxPart(YamlMap yamlMap, boolean forceMath, boolean dollarMode, String content) {
        this.yamlMap = yamlMap;
        this.forceMath = forceMath;
        this.dollarMode = dollarMode;
        this.content = content;
    }

    /**
     * Mathjax config data.
     */
    public String toString() {
        boolean mathOn = forceMath;
        if (yamlMap.containsItem("mathjax", "on")) mathOn = true;
        if (yamlMap.containsItem("mathjax", "off")) mathOn = false;
        if (yamlMap.containsItem("uses", "mathjax")) mathOn = true;
        boolean useMathJax = mathOn && (StringsKt.contains(this.content, "`", false) || StringsKt.contains(this.content, "\\(", true) && StringsKt.contains(this.content, "\\)", false) || StringsKt.contains(this.content, "$$", true) || (this.dollarMode && StringsKt.contains(this.content, "$", true)));
        if (!useMathJax) {
            return "";
        }
        return (this.dollarMode ? new AssetText("mathjax_dollar_init.txt") : new AssetText("mathjax_init.txt")).toString();
    }
}
