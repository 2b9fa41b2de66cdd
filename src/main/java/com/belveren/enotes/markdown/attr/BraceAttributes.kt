/*
 * Parses a brace-delimited attribute list written right after an image into an ImageAttributesTag
 * appended to that Image node. process walks the nodes between the braces and splits their text
 * into key=value tokens. Height and width become style declarations, and a set preset is expanded
 * and prepended to style. An unknown key, a token without '=', or any non-Text node between the
 * braces rejects the whole list, which leaves its text in place and puts both braces back as
 * literal text.
 */
package com.belveren.enotes.markdown.attr

import com.belveren.enotes.markup.plugin.ImageAttributesTag
import com.belveren.enotes.util.protectSpacesInQuotes
import com.belveren.enotes.util.unprotectSpacesInQuotes

import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

import java.util.Locale

/* SYNTAX
   {width=20% height=300px class="susa pupa" id="karlefon" style="color:red;height:20%;max-height:224px;"}
*/

class BraceAttributes : DelimiterProcessor {
    /**
     * Each match consumes one brace from each delimiter run.
     */
    override fun getDelimiterUse(start: DelimiterRun,
                   end: DelimiterRun): Int {
        return 1
    }

    /**
     * Closing delimiter; getOpeningCharacter() gives the opening one, and both are put back as text when the
     * attributes are rejected.
     */
    override fun getClosingCharacter(): Char {
        return '}'
    }

    override fun getMinLength(): Int {
        return 1
    }

    /**
     * Keys are checked lowercased but stored as written, so "Width=5" is accepted under the key
     * "Width".
     */
    private val allowedAttributes=setOf(
            "width",
            "height",
            "style",
            "id",
            "class",
            "set")

    /**
     * Puts the raw value of key before any existing style and drops key: set "float:left" with
     * style "color:red" gives "float:left;color:red".
     */
    private fun prependStyleValue(map:MutableMap<String,String>, key:String) {
        if (map[key].isNullOrEmpty()) return;
        map["style"]= if (!map["style"].isNullOrEmpty())
            "${map[key]};${map["style"]}"
        else map[key]!!
        map.remove(key)
    }

    /**
     * Writes key:value before the style; calling it for height and then width yields
     * "width:20%;height:300px;" ahead of the given style.
     */
    private fun prependStyleDeclaration(map:MutableMap<String,String>, key:String) {
        if (map[key].isNullOrEmpty()) return
        map["style"]= if (!map["style"].isNullOrEmpty())
            "$key:${map[key]};${map["style"]}"
        else "$key:${map[key]}"
        map.remove(key)
    }

    override fun process(opener: Text,
                   closer: Text,
                   delimitersBetween: Int) {
        val previous=opener.previous
        // Attributes are only collected when opener.previous is an Image. Otherwise, or after any bad
        // token, the braces are restored as literal text below.
        if (previous is Image) {
            var curr:Node? = opener.next
            val usedNodes=ArrayList<Node>()
            val attrsMap=LinkedHashMap<String,String>()
            var valid = true

            while (curr != null&&curr!=closer) {
                val next=curr.next
                if (curr is Text) {
                    // Spaces around '=' are removed, so "width = 20%" stays one token. A literal
                    // starting with whitespace yields an empty first token, which has no '=' and
                    // rejects the list.
                    val str=curr.literal.protectSpacesInQuotes().replace(Regex("""\s*=\s*"""),"=")
                    for (token in str.split(Regex("""\s+"""))) {
                        val unProtectedValue=token.unprotectSpacesInQuotes()
                        val kv=unProtectedValue.split(Regex("="))
                        if (valid&&kv.size>1&&allowedAttributes.contains(kv[0].lowercase(Locale.getDefault()))) {
                            // Only the text between the first and second '=' becomes the value,
                            // and a repeated key overwrites the earlier value.
                            attrsMap[kv[0]] =
                                kv[1].trim('"').trim('\'').unprotectSpacesInQuotes()
                            usedNodes.add(curr!!)
                        } else {
                            valid=false
                        }

                    }
                } else {
                    valid=false
                }
                curr=next
            }
            // Empty braces after an image also end here: nothing is attached and the braces are
            // not restored.
            if (valid) {
                for (n in usedNodes) {
                    n.unlink()
                }
                if (attrsMap.isNotEmpty()) {
                    prependStyleDeclaration(attrsMap, "height")
                    prependStyleDeclaration(attrsMap, "width")

                    // Presets match case-sensitively, and any other set value is dropped.
                    if (!attrsMap["set"].isNullOrEmpty())  {
                        when {
                            attrsMap["set"] == "left" -> {
                                attrsMap["set"]="width:40%;float:left;padding:1px;margin-right:10px"
                            }
                            attrsMap["set"] == "right" -> {
                                attrsMap["set"]="width:40%;float:right;padding:1px;margin-left:10px"
                            }
                            attrsMap["set"] == "icon" -> {
                                attrsMap["set"]="height:1em;width:auto;display:inline"
                            }
                            else -> {
                                attrsMap.remove("set")
                            }
                        }
                        prependStyleValue(attrsMap, "set")
                    }
                    val tag = ImageAttributesTag(attrsMap)
                    opener.previous.appendChild(tag)
                }

                return
            }
        }
        // The opening brace goes after the preceding node, or first in the parent, and the closing
        // brace goes after the closer. Errors while inserting are ignored.
        try {
            if (opener.previous != null) {
                opener.previous.insertAfter(Text("" + getOpeningCharacter()))
            } else {
                opener.parent.prependChild(Text("" + getOpeningCharacter()))
            }
            closer.insertAfter(Text("" + getClosingCharacter()))
        } catch (e: Exception) {
        }
    }

    override fun getOpeningCharacter(): Char {
        return '{'
    }
}
