/*
 * Extension helpers for the UI: toasts callable from any thread, clipboard and colour lookups,
 * small HTML and string transforms, thumbnail decoding and bitmap saving, dp conversion, and
 * listener wiring for EditText, TextView, WebView, Dialog and Activity. The functions share no
 * state. Both toast helpers go through one private function, setOnEnterListener combines onEnter
 * and onDone, and getThumbnail releases its streams through closeQuietly. unprotectSpacesInQuotes
 * reverses the substitution made by protectSpacesInQuotes.
 */
@file:JvmName("ViewUtilsKt")

package com.belveren.enotes.util

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belveren.enotes.R
import com.belveren.enotes.EnotesApp

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.max

fun Context.showLongToast(message: String) {
    showToast(this, message, Toast.LENGTH_LONG)
}

fun Context.showShortToast(message: String) {
    showToast(this, message, Toast.LENGTH_SHORT)
}

/**
 * On the UI thread the toast is shown right away; from any other thread it is posted there. A toast
 * without a view is shown unstyled. Any other failure is dropped, so a toast error never reaches
 * the caller.
 */
private fun showToast(context: Context, message: String, duration: Int) {
    try {
        val handler = Handler(Looper.getMainLooper())
        val block = Runnable {
            runCatching {
                val toast: Toast = Toast.makeText(context, message, duration)
                toast.view?.let { view ->
                    view.background = ContextCompat.getDrawable(context, R.drawable.toast_background)
                    // The cast expects the toast layout to hold a TextView with
                    // android.R.id.message. If styling throws, runCatching skips toast.show(), so
                    // no toast appears at all.
                    val text: TextView = view.findViewById<View>(android.R.id.message) as TextView
                    text.setTextColor(context.getColorResource(R.color.white))
                    text.setTypeface(text.typeface, Typeface.BOLD)
                    text.gravity = Gravity.CENTER
                }
                toast.show()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else handler.post(block)
    }
    catch (e: Exception) {
    }
}

fun Date.formatDate(format: String): String {
    // A new formatter is built on each call, so concurrent callers share none. It uses the default
    // locale, and an invalid pattern throws IllegalArgumentException.
    return SimpleDateFormat(format).format(this)
}

fun Context.getClipboardText(): String {
    val clipboard: ClipboardManager =
        applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip: ClipData? = clipboard!!.getPrimaryClip()
    var text = ""
    // Only the first clip item is read. An empty clipboard, a clip with no items or a first item
    // without text all give an empty string.
    if (clip != null && clip.getItemCount() != 0) {
        var item: ClipData.Item? = clip.getItemAt(0)
        if (item != null && item.text != null) {
            text = clip.getItemAt(0).text.toString()
        }
    }
    return text
}

fun Context.getColorResource(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun Context.colorToHexString(id: Int): String {
    // Eight hex digits, alpha first (#AARRGGBB), so an opaque colour gives no minus sign.
    return "#%08x".format(getColorResource(id))
}

fun String.toBreadcrumbString(): String {
    // Leading and trailing slashes are dropped first, so "/notes/work/" becomes "notes › work". A
    // doubled slash still yields an empty segment: "a//b" becomes "a ›  › b".
    return trim('/').replace("/", " \u203a ")
}

@Suppress("DEPRECATION")
fun String.toSpannedHtml(): Spanned {
    val spanned: Spanned
    // On API 24 and above compact mode is used, which separates block elements with single line
    // breaks. Older releases fall back to the one-argument overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        spanned = Html.fromHtml(
            this,
            Html.FROM_HTML_MODE_COMPACT
        )
    } else {
        spanned = Html.fromHtml(this)
    }
    return spanned
}

fun String.wrapBlueFont(): String {
    // The receiver is inserted as is, so any markup inside it stays live once passed to
    // toSpannedHtml. The same holds for the green and red variants.
    return "<font color=\"#268bd2\">$this</font>";
}

fun String.htmlGreenFont(): String {
    return "<font color=\"#859900\">$this</font>";
}

fun String.htmlRedFont(): String {
    return "<font color=\"#dc322f\">$this</font>";
}

// Spaces inside double quotes are replaced by U+0001; the quotes themselves are kept
fun String.protectSpacesInQuotes(): String {
    val result = StringBuilder()
    var inQuotes = false
    for (c in this) {
        when (c) {
            '"' -> {
                // Each quote toggles the state. So `a "b c" d` becomes `a "b` U+0001 `c" d`, and
                // with an unmatched quote every later space counts as quoted.
                inQuotes = !inQuotes
                result.append(c)
            }
            ' ' -> if (inQuotes) result.append('\u0001') else result.append(c)
            else -> result.append(c)
        }
    }
    return result.toString()
}

fun String.unprotectSpacesInQuotes(): String {
    // Every U+0001 is turned back into a space, including any that were in the string before
    // protecting.
    return this.replace('\u0001', ' ')
}

fun xorString(s: String): String {
    val key = "\u00AA".single().code
    val result = StringBuilder()
    // XOR with the same key undoes itself, so xorString(xorString(s)) equals s. Only the low byte
    // of each character changes.
    s.forEach { result.append((it.code xor key).toChar()) }
    return result.toString()
}

/**
 * Decodes in two passes: bounds only first, then pixels with a sample size. Example: a 4000×3000
 * image with thumbnailSize 500 gives sampleSize 8. With 300 it gives 13, which the decoder rounds
 * down to a power of two, 8. A thumbnailSize of 0 with a larger image divides by zero.
 */
fun Uri.getThumbnail(context: Context, thumbnailSize: Int): Bitmap {

    val thumbnailBitmapSampler =
        BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
            it.inPreferredConfig = Bitmap.Config.ARGB_8888
        }
    var inputStream =
        context.contentResolver.openInputStream(
            this
        )
    BitmapFactory.decodeStream(
        inputStream,
        null,
        thumbnailBitmapSampler
    )
    inputStream.closeQuietly()

    // The bounds stay -1 when the stream could not be decoded as an image, and that case is
    // reported as an exception.
    if ((thumbnailBitmapSampler.outWidth == -1) || (thumbnailBitmapSampler.outHeight == -1))
        throw java.lang.NullPointerException("Wrong width or height of the image")

    val actualDimension =
        max(thumbnailBitmapSampler.outWidth, thumbnailBitmapSampler.outHeight)

    val sampleSize = if (actualDimension > thumbnailSize) {
        actualDimension / thumbnailSize
    } else {
        1
    }

    val dimensionBitmapSampler =
        BitmapFactory.Options().also {
            it.inSampleSize = sampleSize
            it.inPreferredConfig = Bitmap.Config.ARGB_8888
        }
    // The first pass consumed the stream, so a fresh one is opened for the real decode.
    inputStream =
        context.contentResolver.openInputStream(
            this
        )
    val bitmap = BitmapFactory.decodeStream(
        inputStream,
        null,
        dimensionBitmapSampler
    )
    inputStream.closeQuietly()
    return bitmap ?: throw java.lang.NullPointerException("Bitmap is null")
}

fun Bitmap.saveBitmap(
    format: Bitmap.CompressFormat,
    compressQuality: Int,
    path: File
)
{
    // Creates or truncates the file at path. The boolean from compress is ignored, and the stream
    // is closed only when compress returns normally.
    val fileOutputStream = FileOutputStream(path)
    this.compress(
        format,
        compressQuality,
        fileOutputStream
    )
    fileOutputStream.close()
}

/**
 * A null receiver does nothing, and any exception from close is dropped.
 */
fun Closeable?.closeQuietly() = this?.let {
    try {
        it.close()
    } catch (e: Exception) {
    }
}

fun Context.dpToPx(dp: Int): Float {
    val r = applicationContext.resources
    // Scales by densityDpi over 160 without rounding. For example, 16 dp at 480 dpi gives 48.0 px.
    return dp * (r.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * The scroll runs 500 ms later.
 */
fun WebView.scrollWebViewToTop() = postDelayed({ scrollTo(0, 0) }, 500)

fun Dialog.setDialogNavBarColor(color: Int) {
    // Without this flag the navigation bar colour is not drawn. A dialog with no window is left
    // unchanged.
    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window?.navigationBarColor = color
}

fun EditText.setOnEnterListener(callback: () -> Unit) {
    // Both calls replace any existing key or editor-action listener, and onDone also forces
    // imeOptions to Done.
    this.onEnter(callback)
    this.onDone(callback)
}

fun EditText.onEnter(callback: () -> Unit) = setOnKeyListener { _, keyCode, event ->
    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        callback()
        true
    } else false
}

fun EditText.onDone(callback: () -> Unit) {
    this.imeOptions = EditorInfo.IME_ACTION_DONE
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            callback()
            true
        } else false
    }
}

fun TextView.setRightIcon(id: Int) {
        val resources = EnotesApp.getAppResources()
        val appContext = EnotesApp.context
        // The icon is a square whose side is the text size in pixels. decodeResource returns null
        // for resources it cannot decode as a bitmap, such as vector XML, and createScaledBitmap
        // then throws.
        val bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(appContext.resources, id),
                (this.textSize).toInt(),
                (this.textSize).toInt(),
                false
            )
        this.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            BitmapDrawable(resources, bitmap),
            null
        )
}

fun TextView.setLeftIcon(id: Int) {
        val resources = EnotesApp.getAppResources()
        val appContext = EnotesApp.context
        // Same sizing as setRightIcon, with the icon placed at the start instead of the end.
        val bitmap = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(appContext.resources, id),
            (this.textSize).toInt(),
            (this.textSize).toInt(),
            false
        )
        this.setCompoundDrawablesWithIntrinsicBounds(
            BitmapDrawable(resources, bitmap),
            null,
            null,
            null
        )
}

fun EditText.onTextChanged(function: (String) -> Unit) =
    addTextChangedListener(
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Receives the whole current text on every change, including programmatic ones
                // made with setText.
                function(s.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        }
    )

fun Activity.startImagePicker(requestCode: Int) =
    this.startActivityForResult(
                     Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT),requestCode
    )
