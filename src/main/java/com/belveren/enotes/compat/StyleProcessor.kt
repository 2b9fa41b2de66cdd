package com.belveren.enotes.compat

import com.belveren.enotes.Transclusion
import com.belveren.enotes.fonts.ThemeColors
import com.belveren.enotes.fonts.ThemeCssKt.buildCss
import com.belveren.enotes.preferences.AppPreferences
import com.belveren.enotes.util.CacheDirs

/**
 * [HtmlRenderer.Callback] implementation that picks the CSS to inject, preprocesses the
 * text and supplies the render options, reading from the supplied [Host] and [AppPreferences].
 */
class StyleProcessor(private val host: Host) : HtmlRenderer.Callback {

    /**
     * setStyle receives a resolved theme or keyword name, or null when the CSS came from
     * preferences or from the style text itself.
     */
    interface Host {
        fun setStyle(style: String?)
        val text: String?
        val baseFile: String
        val isForPublic: Boolean
    }

    // URLs become a stylesheet link, anything else is inlined as a <style> block
    private fun wrapStyle(css: String): String {
        var result = StringBuilder()
        // Only a string that is a single http, https or file URL becomes the href; CSS that
        // mentions one, in an import or a background image, is inlined.
        if (css.trim().matches(Regex("(file|https?)://[^\n]+"))) {
            result.append("<link href=\"").append(css)
                .append("\" rel=\"stylesheet\" type=\"text/css\">\n")
        } else {
            result.append("<style>").append(css).append("</style>\n")
        }
        return result.toString()
    }

    /**
     * Checks run in a fixed order: an empty style first, then ThemeColors.resolveTheme, then the
     * fixed keywords, and finally link-or-inline CSS. A keyword is therefore reached only when
     * resolveTheme returns null for it.
     */
    override fun transform(style: String): String {
        var process: String

        // When matStyle is non-empty it is compiled through buildCss; otherwise the raw
        // activeStyle preference is wrapped as it is.
        if (style.isEmpty()) {
            host.setStyle(null)
            return wrapStyle(
                if (AppPreferences.getInstance().matStyle.isNullOrEmpty()) AppPreferences.getInstance()
                    .activeStyle
                else
                    buildCss(AppPreferences.getInstance().matStyle)
            )
        }

        val styles: MutableList<String?> = ArrayList()
        styles.add(style)
        val theme = ThemeColors.resolveTheme(styles)
        if (theme != null) {
            host.setStyle(theme)
            return wrapStyle(buildCss(theme))
        }

        // Each branch returns, so none falls through to the link test; "white" and "science" both
        // report "white" to the host.
        when (style) {
            "no", "none", "nostyle", "nill", "nothing", "null", "void", "no-style", "empty" -> {
                host.setStyle(null)
                return ""
            }

            "user" -> {
                host.setStyle(null)
                return wrapStyle(AppPreferences.getInstance().prefsStyle)
            }

            "day" -> {
                host.setStyle("day")
                return wrapStyle(AppPreferences.getInstance().dayStyle)
            }

            "white", "science" -> {
                host.setStyle("white")
                return wrapStyle(AppPreferences.getInstance().scienceStyle)
            }

            "black" -> {
                host.setStyle("black")
                return wrapStyle(AppPreferences.getInstance().blackStyle)
            }

            "night" -> {
                host.setStyle("night")
                return wrapStyle(AppPreferences.getInstance().nightStyle)
            }
        }

        // The brackets are stripped only for the link test; the link and the inline CSS below are
        // built from the original style. For example, "print.css" matches the .css rule and
        // becomes a link, while "body{color:red}" matches neither rule and is inlined.
        process = style.replace("<", "").replace(">", "").trim()
        host.setStyle(null)
        val isLink = (process.contains(Regex("^([A-Za-z0-9_\\-]+)://.+$"))
                || process.contains(Regex("[^\n]+\\.css$")))
        return if (isLink) {
            "<link href=\"" + style + "\" rel=\"stylesheet\" type=\"text/css\">\n"
        } else {
            wrapStyle(style)
        }
    }

    override fun getText(): String {
        val todoProcessor =
            TodoFileHandler(host.baseFile, AppPreferences.getInstance().todoFileRegex, host.text)
        return todoProcessor.wrapTodo()
    }

    override fun acceptOutput(style: String) {
        host.setStyle(style)
    }

    /**
     * Folder indexes and the results file are passed through unchanged, so transclusion is never
     * expanded inside them.
     */
    override fun preprocess(text: String): String {
        return if (host.baseFile.contains("✦Folder_Index✦.md")
            || (host.baseFile == CacheDirs.INSTANCE.getResultsFile().toString())
        )
            text
        else
            Transclusion(text, host.baseFile, 0).render()
    }

    /**
     * Render options as strings; boolean options are stringified.
     */
    override fun getOptions(): MutableMap<String?, String?> {
        val opt: MutableMap<String?, String?> = LinkedHashMap<String?, String?>()
        opt["code_highlight"] = AppPreferences.getInstance().isAutoCodeHighlight.toString()
        opt["base_file"] = host.baseFile
        opt["mathjax"] = AppPreferences.getInstance().isMathjaxAuto.toString()
        opt["mathjax_dollar"] = AppPreferences.getInstance().isMathjaxSingleDollar.toString()
        opt["internal_link"] = AppPreferences.getInstance().pageTitle
        opt["lost_image"] = AppPreferences.getInstance().isRecoverLostPic.toString()
        opt["hide_bullets"] = AppPreferences.getInstance().isHideGithubCheckboxes.toString()
        opt["for_public"] = host.isForPublic.toString()
        opt["global_regex"] = AppPreferences.getInstance().compatPreprocessor
        opt["default_header"] = AppPreferences.getInstance().cmHeader
        opt["peeking"] = AppPreferences.getInstance().isPreloaded.toString()
        opt["default_footer"] = AppPreferences.getInstance().cmFooter
        opt["always_run_prerender"] = AppPreferences.getInstance().isAlwaysRunPrerender.toString()

        if (host.baseFile.contains("✦Folder_Index✦.md")) {
            opt["default_header"] = null
            opt["global_regex"] = null
            opt["default_footer"] = AppPreferences.getInstance().fiFooter
            opt["folder_index"] = true.toString()
        }

        if (host.baseFile.contains(AppPreferences.getInstance().todoFileRegex.toRegex())) {
            opt["default_header"] = null
            opt["global_regex"] = null
            opt["default_footer"] = null
            opt["todo"] = true.toString()
        }

        // With no base file there is no header, footer, global regex or MathJax, lost-image
        // recovery and bullet hiding are forced on, and no_base is set.
        if (host.baseFile.isEmpty()) {
            opt["default_header"] = null
            opt["global_regex"] = null
            opt["default_footer"] = null
            opt["mathjax"] = null
            opt["mathjax_dollar"] = null
            opt["lost_image"] = true.toString()
            opt["hide_bullets"] = true.toString()
            opt["no_base"] = true.toString()
        }

        return opt
    }
}
