package com.belveren.enotes.markdown.attr

import com.belveren.enotes.markup.plugin.ImageAttributesTag
import com.belveren.enotes.util.protectSpacesInQuotes
import com.belveren.enotes.util.unprotectSpacesInQuotes

import g.a.d.o
import g.a.d.t
import g.a.d.y
import g.a.e.e.a
import g.a.e.e.b_2

import java.util.Locale

/* SYNTAX
   {width=20% height=300px class="susa pupa" id="karlefon" style="color:red;height:20%;max-height:224px;"}
*/

class BraceAttributes : a {
    override fun a(start: b_2,
                   end: b_2): Int {
        return 1
    }

    /**
     * Closing delimiter; e() gives the opening one, and both are put back as text when the
     * attributes are rejected.
     */
    override fun b(): Char {
        return '}'
    }

    override fun c(): Int {
        return 1
    }

    private val allowedAttributes=setOf(
            "width",
            "height",
            "style",
            "id",
            "class",
            "set")

    private fun prependStyleValue(map:MutableMap<String,String>, key:String) {
        if (map[key].isNullOrEmpty()) return;
        map["style"]= if (!map["style"].isNullOrEmpty())
            "${map[key]};${map["style"]}"
        else map[key]!!
        map.remove(key)
    }

    private fun prependStyleDeclaration(map:MutableMap<String,String>, key:String) {
        if (map[key].isNullOrEmpty()) return
        map["style"]= if (!map["style"].isNullOrEmpty())
            "$key:${map[key]};${map["style"]}"
        else "$key:${map[key]}"
        map.remove(key)
    }

    override fun d(opener: y,
                   closer: y,
                   delimitersBetween: Int) {
        val parent=opener.g()
        // Attributes are only collected when opener.g() is an o. Otherwise, or after any bad
        // token, the braces are restored as literal text below.
        if (parent is o) {
            var curr:t? = opener.e()
            val usedNodes=ArrayList<t>()
            val attrsMap=LinkedHashMap<String,String>()
            var valid = true

            while (curr != null&&curr!=closer) {
                val next=curr.e()
                if (curr is y) {
                    // Spaces inside quotes are protected so class="a b" stays one token, and
                    // spaces around '=' are dropped, so "width = 20%" becomes "width=20%".
                    val str=protectSpacesInQuotes(curr.m()).replace(Regex("""\s*=\s*"""),"=")
                    for (i in str.split(Regex("""\s+"""))) {
                        val unProtectedValue=unprotectSpacesInQuotes(i)
                        // Splitting on every '=' keeps only the part after the first '=', so
                        // "a=b=c" stores "b".
                        val kv=unProtectedValue.split(Regex("="))
                        // Once one token fails, valid stays false for all later tokens.
                        if (valid&&kv.size>1&&allowedAttributes.contains(kv[0].lowercase(Locale.getDefault()))) {
                            attrsMap[kv[0]] = unprotectSpacesInQuotes(
                                kv[1].trim('"').trim('\''))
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
            // Text nodes are removed and the tag is attached only if every token between the
            // braces was an allowed key=value.
            if (valid) {
                for (n in usedNodes) {
                    n.l()
                }
                if (attrsMap.isNotEmpty()) {
                    // Height is prepended before width, so width ends up first. For example,
                    // {width=20% height=300px style="color:red"} gives style
                    // "width:20%;height:300px;color:red".
                    prependStyleDeclaration(attrsMap, "height")
                    prependStyleDeclaration(attrsMap, "width")

                    if (!attrsMap["set"].isNullOrEmpty())  {
                        // Only left, right and icon are presets; any other set value is dropped
                        // and adds nothing to style.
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
                    val a = ImageAttributesTag(attrsMap)
                    opener.g().b(a)
                }

                return
            }
        }
        // Failures while restoring the literal braces are swallowed.
        try {
            if (opener.g() != null) {
                opener.g().h(y("" + e()))
            } else {
                opener.f().i(y("" + e()))
            }
            closer.h(y("" + b()))
        } catch (e: Exception) {
        }
    }

    override fun e(): Char {
        return '{'
    }
}
