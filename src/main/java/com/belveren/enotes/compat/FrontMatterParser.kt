package com.belveren.enotes.compat

/**
 * Peels a leading YAML-style front matter block off a markdown file. Recognised formats:
 *
 * - `---\n…\n---\n` / `---\n…\n...\n`
 * - HTML comment style `<!--- … --->` (translated to `---\n…\n...\n` before parsing)
 *
 * Produces a Pair(header, rest) where header is the front matter slice (or "" if
 * absent) and rest is the trimmed markdown body.
 */
class FrontMatterParser(private val text: String) {

    /** Returns Pair(frontMatter, remaining). frontMatter is "" if none found. */
    fun splitFrontMatter(): Pair<String, String> {
        var text = text.trim()
        return try {
            if (commentFrontMatterPattern.containsMatchIn(text)) {
                // Only the first opener and closer are rewritten.
                text = text.replaceFirst("<!---", "---").replaceFirst("--->", "...")
            }
            if (yamlFrontMatterPattern.containsMatchIn(text)) {
                val separator = "\n(---|\\.\\.\\.)\\s*\n".toRegex()
                // The leading "\n" lets the opening "---" match too. With limit 3, "---\na:
                // 1\n---\nbody" gives ["", "a: 1", "body"].
                val segments = separator.split("\n" + text, 3)
                Pair("---\n" + segments[1] + "\n...\n", segments[2].trim())
            } else Pair("", text)
        } catch (_: Exception) {
            // Returns the text after any comment-style rewrite.
            Pair("", text)
        }
    }

    companion object {
        // also accepts `...` as an end-of-block marker
        private val yamlFrontMatterPattern: Regex = "(?s)^---\\s*\n.*\n(---|\\.\\.\\.)\\s*\n.*$".toRegex()
        private val commentFrontMatterPattern: Regex = "(?s)^<!---\\s*\n.*\n--->\\s*\n.*$".toRegex()
    }
}
