/*
 * Walks a notes folder tree on a coroutine, reads the tag header of each text file, and rebuilds
 * the shared map Global.sortedTexts before saving the tags and closing. onCreate reads the "path"
 * extra and launches resyncTags, which loads the stored tags, recurses through reTag, drops map
 * entries whose files are gone, and then saves and finishes on the UI thread. While the walk runs,
 * folder breadcrumbs and coloured file names are written into TextViews as each entry is visited.
 * A file with a non-empty header gets its map entry added or replaced, and a file without one has
 * its entry removed.
 */
package com.belveren.enotes.tagsresync

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.belveren.enotes.Global
import com.belveren.enotes.R
import com.belveren.enotes.avi.AVLoadingIndicatorView
import com.belveren.enotes.avi.indicators.LineScaleIndicator
import com.belveren.enotes.compat.HtmlRenderer
import com.belveren.enotes.compat.StyleProcessor
import com.belveren.enotes.files.NoteFile
import com.belveren.enotes.tags.TagStore
import com.belveren.enotes.util.toBreadcrumbString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class TagsResyncActivity : AppCompatActivity() {
    private val dispatchContext: CoroutineContext = Dispatchers.Main
    /**
     * Holds the launched resync so that onStop can cancel it.
     */
    lateinit var job: Job
    lateinit var path: String
    /**
     * Colours the whole string, so empty text gets a zero-length span.
     */
    private fun greenText(text: String): Spanned {
        val span1 = SpannableString(text)
        val span1Color = ForegroundColorSpan(ContextCompat.getColor(this,R.color.green))
        span1.setSpan(span1Color,0,text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span1

    }

    private fun redText(text: String): Spanned {
        val span1 = SpannableString(text)
        val span1Color = ForegroundColorSpan(ContextCompat.getColor(this,R.color.red))
        span1.setSpan(span1Color,0,text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span1
    }

    // Tag data arrives as three parts separated by \u0001; each part gets its own line and colour
    private fun formatTags(tagData: String): Spanned {

        var result: Spanned
        try {
            val items = tagData.split("\u0001")
            // The first part is bold white, the second violet and the third cyan.
            val spanHot = StyleSpan(Typeface.BOLD)
            val span1Color = ForegroundColorSpan(ContextCompat.getColor(this,R.color.white))
            val span2Color = ForegroundColorSpan(ContextCompat.getColor(this,R.color.violet))
            val span3Color = ForegroundColorSpan(ContextCompat.getColor(this,R.color.cyan))
            val span1 = SpannableString(items[0])
            val span2 = SpannableString(items[1])
            val span3 = SpannableString(items[2])
            span1.setSpan(span1Color,0,items[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span1.setSpan(spanHot,0,items[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span2.setSpan(span2Color,0,items[1].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span3.setSpan(span3Color,0,items[2].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            result = SpannableStringBuilder()
                .append(span1).append("\n")
                .append(span2).append("\n")
                .append(span3)
        } catch (e: Exception) {
            result = SpannableString(tagData.split("\u0001").joinToString("\n\n"))
        }
        return result
    }


    /**
     * The text is posted to the UI thread, and a null view is skipped. The delay suspends after
     * each update, which lets the screen redraw and gives cancellation a point at which to stop
     * the walk.
     */
    private suspend fun showSpanned(aView: TextView?, text: Spanned) {
        runOnUiThread { aView?.text = text }
        delay(5)
    }

    private suspend fun showText(aView: TextView?, text: String) {
        runOnUiThread { aView?.text = text }
        delay(5)
    }

    /**
     * Depth-first walk: a subfolder is fully processed before its later siblings. A null listing
     * does nothing. Entries are checked as directories first and then as text files, and anything
     * else is shown in red and skipped.
     */
    private suspend fun reTag(aFolder: NoteFile) {
        aFolder.listFiles()?.forEach { fileName ->
            val nf = NoteFile(fileName)
            when {
                nf.isDirectory -> {
                    showText(
                        findViewById(R.id.all_tag_resync_folder),
                        fileName.toString().toBreadcrumbString()
                    )
                    reTag(NoteFile(fileName))
                }
                nf.isTextType -> {
                    showSpanned(
                        findViewById(R.id.all_tag_resync_file),
                        greenText(NoteFile(fileName).name)
                    )
                    val fText = NoteFile(fileName).readText()

                    // The item carries the file path and contents into the renderer, and the
                    // rendered header is used as the tag data.
                    val item = TagsResyncItem().apply {
                        setBaseFile(fileName.toString())
                        setText(fText)
                    }

                    val render = HtmlRenderer(StyleProcessor(item)).render()

                    var resultTags = render.header
                    // put replaces any earlier tags stored for the same path.
                    if (resultTags.isNotEmpty()) {
                        Global.sortedTexts!!.put(fileName.toString(), resultTags)
                        showSpanned(
                            findViewById(R.id.all_tag_resync_file_tags),
                            formatTags(resultTags)
                        )
                    }


                    // An empty header means the file no longer has tags, so any old entry is
                    // removed rather than kept.
                    if (resultTags.isEmpty()) {
                        if (Global.sortedTexts?.get(fileName.toString()) != null) {
                            Global.sortedTexts!!.remove(fileName.toString())
                        }
                    }
                }
                else -> {
                    showSpanned(
                        findViewById(R.id.all_tag_resync_file),
                        redText(NoteFile(fileName).name)
                    )
                }
            }
        }
    }

    /**
     * Stored tags are loaded before the walk and saved only after the walk and the pruning have
     * both finished.
     */
    suspend fun resyncTags() {
        showSpanned(
            findViewById(R.id.tv_tags_resync_protocol),
            redText("Re-indexing tags. Please, wait...")
        )
        showText(findViewById(R.id.all_tag_resync_folder), path.toBreadcrumbString())
        val eNotesFolder = NoteFile(path)

        TagStore(this).loadTags()

        reTag(eNotesFolder)

        // Iterate over a copy so entries of missing files can be removed from the map
        Global.sortedTexts?.toMap()?.forEach {
            // Removes keys whose path is no longer a file, such as notes deleted outside the
            // walked folder.
            if (!NoteFile(it.key).isFile) {
                Global.sortedTexts!!.remove(it.key)
            }
        }
        // Saving and finish run together on the UI thread, after all map changes are done.
        runOnUiThread {
            TagStore(this@TagsResyncActivity).saveTags("All tags saved")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tags_resync_activity)

        val progressIndicationTagsResync =
            findViewById<AVLoadingIndicatorView>(R.id.avi)!!
        progressIndicationTagsResync.setIndicator(LineScaleIndicator())

        // A missing extra becomes empty, and that ends the activity before any job is launched.
        path = intent.getStringExtra("path") ?: ""

        if (path.isEmpty()) {
            finish()
            return
        }


        findViewById<TextView>(R.id.tv_tags_resync_protocol)!!.text =
            ""

        // Runs on the main dispatcher, so the walk gives way to other main-thread work only at the
        // delay in each show call.
        job = CoroutineScope(dispatchContext).launch { resyncTags() }

    }

    override fun onResume() {
        super.onResume()
        val progressIndicationTagsResync =
            findViewById<AVLoadingIndicatorView>(R.id.avi)!!
        // The indicator is shown again on every resume.
        progressIndicationTagsResync.show()
    }

    override fun onStop() {
        // Cancelling stops the walk at its next delay, so a stopped run never reaches saveTags.
        // The activity then finishes instead of resuming a partial resync.
        if (job.isActive) {
            job.cancel()
        }


        super.onStop()
        finish()
    }
}
