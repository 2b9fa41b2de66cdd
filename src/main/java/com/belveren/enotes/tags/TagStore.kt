/*
 * Keeps the shared Global.sortedTexts map of file paths to tags in step with a tags file. loadTags
 * fills the map once, with case-insensitive keys, from alternating path and tag lines. saveTags
 * drops entries whose files no longer exist, writes the rest back in the same two-line format and
 * shows a toast.
 */
package com.belveren.enotes.tags

import android.content.Context
import android.widget.Toast
import com.belveren.enotes.Global
import com.belveren.enotes.files.NoteFile
import com.belveren.enotes.util.showShortToast
import java.util.TreeMap

class TagStore(private val context: Context) {

    fun loadTags() {
        // A map that is already loaded is kept, so the file is read only on the first call.
        if (Global.sortedTexts != null) return

        Global.sortedTexts = TreeMap(String.CASE_INSENSITIVE_ORDER)

        val tagsFilePath = TagsFilePath(context.applicationContext).toString()

        // The file holds pairs of lines: a file path, then its tags
        val txt = NoteFile(tagsFilePath).readText()
            .trim()
            .split(Regex("\n"), 0)
            .toTypedArray()

        try {
            if (txt.size >= 2) {
                var i = 0
                while (i < txt.size) {
                    val path = txt[i].trim()
                    val tags = txt[i + 1].trim()

                    // Paths that are no longer files are not loaded.
                    if (NoteFile(path).isFile)
                        Global.sortedTexts!![path] = tags

                    i += 2
                }//while
            }//if
        } catch (e: Exception) {
            // Any failure, such as an odd line count putting txt[i + 1] out of range, throws away
            // every loaded entry.
            Toast.makeText(context, "Problem with tags file\n$e", Toast.LENGTH_LONG).show()
            Global.sortedTexts = TreeMap(String.CASE_INSENSITIVE_ORDER)
        }
    }

    fun saveTags(msg: String) {
        val tMap = Global.sortedTexts ?: return

        // Remove tags from deleted files
        val data = StringBuilder()
        // Missing keys are removed after the loop, because removing them while iterating the
        // entries would throw ConcurrentModificationException.
        val keys = mutableListOf<String>()
        with(tMap) {
            for (entry in entries) {
                if (NoteFile(entry.key).isFile) {
                    data.append("${entry.key}\n${entry.value}\n")
                } else
                    keys.add(entry.key)
            }
        }
        for (key in keys) {
            tMap.remove(key)
        }

        val appContext = context.applicationContext
        val tagsFilePath = TagsFilePath(appContext).toString()
        NoteFile(tagsFilePath).saveText(context, data.toString().trimEnd('\n'), false)

        Global.sortedTexts = tMap

        context.showShortToast(msg)
    }

}
