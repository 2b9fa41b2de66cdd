/*
 * Renders the first "title" item, trimmed, as a centered h1 with id "title" between newlines, or
 * an empty string without a title.
 */
package com.belveren.enotes.page

import com.belveren.enotes.compat.YamlMap

class TitleHeader(private val yamlMap: YamlMap) {

    override fun toString(): String {
        return if (yamlMap.hasKey("title")) {
            val title = yamlMap.getFirstItem("title")
            "\n<h1 id=\"title\" style=\"text-align:center;\">${title.trim()}</h1>\n"
        } else
            ""
    }
}
