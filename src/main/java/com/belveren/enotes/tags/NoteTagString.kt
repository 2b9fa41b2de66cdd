package com.belveren.enotes.tags

import com.belveren.enotes.compat.YamlMap
import java.util.Locale

class NoteTagString(
    private val yamlMap: YamlMap,
    private val title: String,
    private val hashTagString: String
) {

    /**
     * Newlines become spaces and runs of spaces collapse to one, so "a\n\n b" becomes "a b".
     */
    private fun String.normalizeText(): String {
        var text = this.replace(Regex("[\\n]"), " ")
        text = text.replace(Regex("[ ]{2,}"), " ")
        return text.trim()
    }

    override fun toString(): String {
        val tag = StringBuilder("")

        // Add title
        if (title.isNotEmpty())
            tag.append(title.trim())

        // Add Tags from yaml
        tag.append("\u0001")
        var yamlTag: String

        if (yamlMap.hasItems("tags")) {
            for (i in 0 until (yamlMap["tags"] as Collection<*>).size) {
                yamlTag = (yamlMap["tags"] as List<*>)[i] as String
                yamlTag = yamlTag.normalizeText().lowercase(Locale.getDefault())
                // A space is added only between tags, never right after the separator.
                if (!tag.endsWith("\u0001")) tag.append(" ")
                tag.append(yamlTag.trim())
            }
        }

        // Add Hash tags
        tag.append("\u0001")

        if (hashTagString.isNotEmpty())
            tag.append(hashTagString.normalizeText())

        // Fix \001\001 string
        var result = tag.toString()
        // When all three parts are empty, only the two separators remain, so an empty string is
        // returned.
        if (result.equals("\u0001\u0001", ignoreCase = true))
            result = ""

        return result
    }
}
