/*
 * Runs the trimmed first "style" item through the converter and trims the result; without the key,
 * the converter gets "" and its result is left untrimmed.
 */
package com.belveren.enotes.page

import com.belveren.enotes.compat.YamlMap

class StyleHeader(private val yamlMap: YamlMap, private val callback: Converter) {
    interface Converter {
        fun convert(value:String):String
    }

    override fun toString(): String {
        return if (yamlMap.hasKey("style"))
            callback.convert(yamlMap.getFirstItem("style").trim()).trim()
        else
            callback.convert("")
    }
}
