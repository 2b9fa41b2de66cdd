/*
 * Yields the export extension from the first "export" item, lowercased: "HTML" gives ".html",
 * "pdf" gives "", and "Page.PHP" is returned whole as "page.php".
 */
package com.belveren.enotes.page

import com.belveren.enotes.compat.YamlMap

import java.util.Locale

class ExportHeader(private val yamlMap: YamlMap) {

    override fun toString(): String {
        return if (yamlMap.hasKey("export"))
            yamlMap.getFirstItem("export").lowercase(Locale.getDefault()).let {
                if (!it.contains("."))
                    ("."+it).let { ext -> if (ext==".html"||ext==".htm"||ext==".php") ext else "" }
                else it
            }
        else ""}
}
