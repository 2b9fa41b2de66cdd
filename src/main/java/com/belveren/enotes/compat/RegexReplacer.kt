package com.belveren.enotes.compat

/**
 * Applies the regex replacements listed in [regexes] to [input].
 *
 * Pairs are lines: line N (0-based) is the regex, line N+1 is the replacement, in which
 * `\n` stands for a newline. Blank lines and lines beginning with "//" (after trim) are skipped.
 * A pair is only applied when both regex and replacement lines are present.
 * Errors are reported to [listener]; the remaining pairs are still applied.
 */
class RegexReplacer(private val listener: ErrorListener, private val input: String, private val regexes: String) {

    interface ErrorListener {
        fun onError(message: String)
    }

    fun applyRegexes(): String {
        if (regexes.isEmpty()) return input
        var result = input

        val lines = regexes.split("\n").toMutableList()

        // Walks backwards so removeAt never shifts an index still to be visited.
        for (i in lines.indices.reversed()) {
            val cleanLine = lines[i].trim()
            if (cleanLine.isEmpty() || cleanLine.startsWith("//")) lines.removeAt(i)
        }

        var pos = 0
        // Pairs are counted after blank lines are removed, so a blank line never serves as a
        // replacement. A final unpaired line is ignored.
        while (pos + 1 < lines.size) {
            try {
                // The line is not trimmed, so leading spaces are part of the pattern.
                val regex = lines[pos].toRegex()
                val replacement = lines[pos + 1].replace("\\n", "\n")
                result = result.replace(regex, replacement)
            } catch (e: Exception) {
                listener.onError("Compatibility processor error:\n$e")
            }
            pos += 2
        }

        return result
    }
}
