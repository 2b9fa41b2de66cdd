/*
 * Turns note text from the callback into a TemplateContext. The text is preprocessed and split
 * into YAML front matter and body, then passed through optional regex rules, prerender, footnote
 * linking, Markdown, Mermaid conversion and TOC insertion. The page is built as head parts driven
 * by the YAML map and options, then the body, then script parts, and finally links and asset tags
 * are rewritten depending on for_public. The callback supplies text and options, converts style
 * text and receives app bar output.
 */
package com.belveren.enotes.compat

import com.belveren.enotes.CM.CMUtils
import com.belveren.enotes.files.CssResource
import com.belveren.enotes.files.ScriptTag
import com.belveren.enotes.page.AbcPart
import com.belveren.enotes.page.AccordionPart
import com.belveren.enotes.page.AppBarPart
import com.belveren.enotes.page.AuthorPart
import com.belveren.enotes.page.AutonumberPart
import com.belveren.enotes.page.BasePart
import com.belveren.enotes.page.CodeHighlightPart
import com.belveren.enotes.page.ConsolePart
import com.belveren.enotes.page.CopyProtectPart
import com.belveren.enotes.page.DatePart
import com.belveren.enotes.page.DecryptPart
import com.belveren.enotes.page.ExportHeader
import com.belveren.enotes.page.FontPart
import com.belveren.enotes.page.FooterPart
import com.belveren.enotes.page.HeaderPart
import com.belveren.enotes.page.HeadingToTopPart
import com.belveren.enotes.page.HideBulletsPart
import com.belveren.enotes.page.InternalLinkPart
import com.belveren.enotes.page.MathJaxPart
import com.belveren.enotes.page.MermaidPart
import com.belveren.enotes.page.PrerenderPart
import com.belveren.enotes.page.RepairPicsPart
import com.belveren.enotes.page.SortablePart
import com.belveren.enotes.page.StyleHeader
import com.belveren.enotes.page.TableCalcPart
import com.belveren.enotes.page.TitleHeader
import com.belveren.enotes.page.TocInlinePart
import com.belveren.enotes.page.TocPart
import com.belveren.enotes.page.TodoPart
import com.belveren.enotes.tags.NoteTagString

class HtmlRenderer(private val callback: Callback) {
    /**
     * getOptions is called only once, here at construction.
     */
    private val options: MutableMap<String?, String?> = callback.getOptions()

    /**
     * Only a value equal to "true", ignoring case, counts as set; an absent or any other value
     * gives false.
     */
    private fun getFlag(name: String): Boolean {
        try {
            return options[name].toBoolean()
        } catch (e: Exception) {
        }
        return false
    }

    fun render(): TemplateContext {
        var text = callback.getText()
        val forPublic = getFlag("for_public")
        val baseFile = options["base_file"] ?: ""
        var promptOnErrors = false
        var errorText: String? = ""

        // The whole text must match: its first character is whitespace and the rest has no further
        // line break, e.g. " hi" gets the marker but " hi\nthere" does not.
        if (!forPublic && Regex("^(\\s|\\n).*\$").matches(text)) {
            text = "<!-- DOCUMENT START -->\n" + text
        }

        text = callback.preprocess(text)

        // The pair's first element is the front matter, parsed to YAML; the second is the
        // remaining body.
        val result = FrontMatterParser(text).splitFrontMatter()
        val mapToFill = YamlParser(result.first).parse()
        val yamlMap = YamlMap(mapToFill)
        text = result.second

        // Regex rules run when forced by the option or when the YAML has no prerender items; an
        // error from them is recorded, and a prerender error below overwrites its text.
        if (getFlag("always_run_prerender") || !yamlMap.hasItems("prerender")) {
            text = RegexReplacer(object: RegexReplacer.ErrorListener {
                override fun onError(message: String) {
                    promptOnErrors = true
                    errorText = message + "\nThis error is from Preferences -> Compatibility Processor"
                }
            }, text, options["global_regex"] ?: "").applyRegexes()
        }

        val prerender = PrerenderPart(yamlMap, "$text\n")
        text = prerender.render()

        // A true first element marks a prerender error whose message is the second element.
        if (prerender.result.first) {
            promptOnErrors = true
            errorText = prerender.result.second + "\nThis error is from Prerender Yaml"
        }

        text = CMUtils.checkBoxing(text)

        //convert links in footnotes
        text = FOOT_DEFINITION.replace(text, "<a href=\"#" + "$1" + "-return\" name=\"" + "$1" + "\"><sup>" + "$1" + "</sup></a>")
        // Definitions were replaced first because FOOT_LINK also matches "[^1]" inside "[^1]:".
        // With id 1 the definition becomes a link to #1-return named 1 and the reference a link to
        // #1 named 1-return, so each points at the other.
        text = FOOT_LINK.replace(text, "<a href=\"#" + "$1" + "\" name=\"" + "$1" + "-return\"><sup>" + "$1" + "</sup></a>")
            .replace("class=\"language-hidden\"", "style=\"font-size:0px\"")

        //convert markdown to html
        var markdownRenderer = MarkdownRenderer(text)
        var hashTags = ""
        // The hashtags found during rendering are kept for the header built at the end.
        text = markdownRenderer.render(baseFile, object: MarkdownRenderer.HashtagCallback {
            override fun onHashtags(tags: String) {
                hashTags = tags //get markdown hashtags
            }
        }).replace("<li><label>", "<li class=\"checkbox\"><label>")

        //convert mermaid graphs
        text = CMUtils.mermaiding(text)

        //insert toc
        var body = TableOfContents(text).insertToc()

        var title: String = ""
        if (yamlMap.hasItems("title")) {
            title = yamlMap.getFirstItem("title")
        }

        //build document
        var page = StringBuilder()

        // The base part is left out of public output.
        if (!forPublic) {
            page.append(BasePart(baseFile))
        }

        // An explicit code entry in the YAML wins; otherwise the code_highlight option being off
        // forces "none".
        if (!yamlMap.containsKey("code")) {
            if (!getFlag("code_highlight")) {
                yamlMap.putSingle("code", "none")
            }
        }

        // The same part supplies CSS for the head and script text for the tail, both from the body
        // before any accordion wrap.
        val codeHighlightPart = CodeHighlightPart(yamlMap, body)
        // Head order matters: later styles and the default header can override earlier ones, and
        // TocPart still sees the unwrapped body.
        page.append(ScriptTag("look_up_hashtag.js"))
            .append(ScriptTag("jquery-3.4.1.min.js"))
            .append(codeHighlightPart.cssText())
            .append(ConsolePart(yamlMap))
            .append(StyleHeader(yamlMap, object: StyleHeader.Converter {
                override fun convert(text: String): String {
                    return callback.transform(text)
                }
            }))
            .append(FontPart(yamlMap))
            .append(TocInlinePart(yamlMap))
            .append(AutonumberPart(yamlMap))
            .append(CssResource("general_style.css"))
            .append(CssResource("font-awesome.min.css"))
            .append(options["default_header"] ?: "\n")
            .append(HeaderPart(yamlMap))
            .append(TitleHeader(yamlMap))
            .append(AuthorPart(yamlMap))
            .append(DatePart(yamlMap))
            .append(TocPart(yamlMap, body))

        // Wraps the body once for accordion headings unless the note already has its own accordion
        // tag; every script part below sees the wrapped body.
        if (yamlMap.containsItem("heading", "accordion") && !body.contains("<accordion>")) {
            body = "\n\n<accordion>\n\n$body</accordion>\n\n"
        }

        val scripts = StringBuilder()
        with (scripts) {
            append(ScriptTag("checkbox.js"))
            append(HideBulletsPart(getFlag("hide_bullets")))
            append(HeadingToTopPart(yamlMap))
            append(codeHighlightPart.scriptText())
            append(CopyProtectPart(body))
            append(AccordionPart(yamlMap, body))
            append(ScriptTag("thhide.js"))
            append(SortablePart(body))
            append(DecryptPart(yamlMap))
            append(TodoPart(body))
            append(AbcPart(yamlMap))
            append(RepairPicsPart(getFlag("lost_image")))
            append(MermaidPart(body))
            append(TableCalcPart(body))
            append(MathJaxPart(yamlMap, getFlag("mathjax"), getFlag("mathjax_dollar"), body))
            append(FooterPart(yamlMap))
            append(InternalLinkPart(options["internal_link"] ?: ""))
            append(options["default_footer"] ?: "")
        }

        // page is a StringBuilder, so this appends to it in place and htmlToDisplay is the same
        // builder.
        var htmlToDisplay = page.append(body).append(scripts)

        // App bar output goes straight to the callback and never into the HTML.
        val appBarPart = AppBarPart(yamlMap, object: AppBarPart.AppBarCallback {
            override fun accept(text: String) {
                callback.acceptOutput(text)
            }
        })

        appBarPart.dispatchAppbar()

        val context = TemplateContext()

        var html = htmlToDisplay.toString()

        if (!forPublic) {
            // In-page anchors become clicks that set the hash to a blank first and then to the
            // target, e.g. href="#sec" becomes a hash change to sec, so a repeat click on the same
            // link still changes the hash.
            html = html.replace("<a href=\"#([^\"]*)\"".toRegex(), "<a href=\"javascript:\" onclick=\"document.location.hash=' ';document.location.hash='$1';\"")
        }

        if (forPublic) {
            html = html.replace("<[^>]+?=\"file:///android_asset/.+?(></.+?|/)>\n?".toRegex(), "")
        }

        var headerOverride = ""
        if (yamlMap.containsItem("type", "encrypted") || getFlag("peeking")) {
            headerOverride = "encrypted"
        }
        else if (getFlag("todo")) {
            headerOverride = "todo"
        }
        else if (getFlag("no_base")) {
            headerOverride = "no_base"
        }
        else if (getFlag("folder_index")) {
            headerOverride = "folder_index"
        }

        context.headerOverride = headerOverride

        context.html = html
        context.hasError = promptOnErrors
        // errorText starts as "" and is only ever assigned strings, so it is never null here.
        context.errorText = errorText!!
        context.exportExtension = ExportHeader(yamlMap).toString()

        context.header = NoteTagString(yamlMap, title, hashTags).toString().trim()

        // The first template item in the YAML replaces the default name.
        context.templateName = "template"
        if (yamlMap.hasItems("template")) {
            context.templateName = yamlMap.getFirstItem("template")
        }

        context.variables = yamlMap

        return context
    }

    companion object {
        /**
         * The group takes word characters and spaces; a preceding backslash or backtick leaves the
         * marker as plain text.
         */
        private val FOOT_DEFINITION = "(?<![\\\\\\`])\\[\\^([\\w 0-9]+)\\]:".toRegex()
        private val FOOT_LINK = "(?<![\\\\\\`])\\[\\^([\\w 0-9]+)\\]".toRegex()
    }

    /**
     * getText gives the raw note, preprocess runs before the front matter split, transform
     * converts style text, and acceptOutput receives the app bar text.
     */
    interface Callback {
        fun transform(text: String): String
        fun getText(): String
        fun acceptOutput(text: String)
        fun preprocess(text: String): String
        fun getOptions(): MutableMap<String?, String?>
    }
}
