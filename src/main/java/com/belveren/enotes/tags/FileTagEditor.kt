package com.belveren.enotes.tags

import com.belveren.enotes.EnotesApp
import com.belveren.enotes.Global

class FileTagEditor(private val baseFile: String, private val tags: String) {

    // Store the tags of the file, or drop its entry when the tags are empty
    fun applyTag() {
        // A blank path has no entry to edit.
        if (baseFile.trim().isEmpty()) return

        val sortedTexts = Global.sortedTexts ?: return

        // Adding tags
        if (tags.isNotEmpty()) {
            // Tags equal to the stored ones, ignoring case, return here so the tags file is not
            // rewritten and no toast shows.
            if (sortedTexts[baseFile]?.equals(tags, ignoreCase = true) == true) return

            sortedTexts[baseFile] = tags
            TagStore(EnotesApp.context).saveTags("Tags Added")
        } else {
            // Remove tags
            if (sortedTexts[baseFile] == null) return

            sortedTexts.remove(baseFile)
            TagStore(EnotesApp.context).saveTags("Tags Removed")
        }
    }

}
