package com.belveren.enotes.compat

import java.util.Locale

class TemplateContext {
    var hasError: Boolean = false

    var html: String = ""

    var exportExtension: String = ""

    var errorText: String = ""

    var headerOverride: String = ""

    var header: String = ""
        /** A non-empty [headerOverride] clears the header. */
        get() {
            // The getter overwrites the stored header, so once it is read with an override set,
            // the header stays empty after the override is cleared.
            if (headerOverride.isNotEmpty()) field = ""
            return field
        }

    var templateName: String = "template"

    /** Template variables; the first value of each is substituted into the template. */
    var variables: Map<String, List<String>>? = null

    /**
     * Substitutes `{{key}}` patterns in [template] with the first value of each
     * matching variable, then removes any remaining `{{...}}` patterns.
     * Returns [template] unchanged when no variables are set.
     */
    fun applyVariables(template: String): String {
        if (variables == null) return template
        var result = template
        for ((key, values) in variables!!) {
            if (values.isEmpty()) continue
            // Only the key is lowercased, so key "Title" fills "{{title}}" but never "{{Title}}".
            result = result.replace("{{" + key.lowercase(Locale.getDefault()) + "}}", values[0])
        }
        // Also clears placeholders of variables with no values. A placeholder split across lines
        // is kept.
        return result.replace("\\{\\{.*?\\}\\}".toRegex(), "")
    }
}
