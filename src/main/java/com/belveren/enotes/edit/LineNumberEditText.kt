/*
 * Draws a gutter of logical line numbers to the left of the edited text. Each text change and text
 * size change recounts the lines and resizes the gutter, which is applied as left padding. onDraw
 * then paints a separator, the numbers of the visible lines and a translucent band on the caret
 * line. Every step is skipped while the isEtLineNumbering preference is off. onDraw reads the
 * outer scroll view through binding, and any exception while drawing the gutter is caught and
 * ignored.
 */
package com.belveren.enotes.edit

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.belveren.enotes.EnotesApp
import com.belveren.enotes.preferences.AppPreferences

import java.util.Locale

abstract class LineNumberEditText(context: Context, attrs: AttributeSet)
    : AppCompatEditText(context, attrs) {
    /**
     * Left padding currently applied; compared with numberWidth so setPadding runs only when the
     * width really changes.
     */
    private var paddingWidth = 0
    private var numberWidth = 0
    private var lineCount = 1
    /**
     * Digits in lineCount; every number is space-padded to this width so they right-align, e.g.
     * 120 lines give width 3.
     */
    private var digitCount = 1
    private var lastTextSize = 0f
    var map:MutableMap<Int,Int>
    private var underscoreWidth = 0
    private var lineBounds = Rect()
    private var highlightPaint = Paint()
    private val numberPaint = Paint()
    @JvmField
    var binding:EditController? = null
    private val density: Float
    private val margin: Int
    /**
     * Sizes the gutter for the widest number, lineCount itself, and keeps the other three
     * paddings; going from 99 to 100 lines widens it by one digit.
     */
    private fun updateGutterWidth()
    {
        numberWidth = measureNumber(lineCount.toString())
        digitCount=lineCount.toString().length
        if (numberWidth != paddingWidth)
        {
            paddingWidth = numberWidth
            super.setPadding(paddingWidth, paddingTop,
                paddingRight, paddingBottom)
            invalidate()
        }
    }
    init {
        map= mutableMapOf<Int,Int>()
        // Monospace digits make the space-padded numbers line up on the right.
        numberPaint.typeface= Typeface.MONOSPACE
        numberPaint.textAlign= Paint.Align.LEFT
        numberPaint.strokeWidth=1f
        margin = EnotesApp.toPixels(5)
        val resources = Resources.getSystem()
        density = resources.displayMetrics.scaledDensity
    }
    override fun onTextChanged(
        text: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!AppPreferences.getInstance().isEtLineNumbering) return;
        lineCount = countLines()
        updateGutterWidth()
    }
    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
        try {
        if (!AppPreferences.getInstance().isEtLineNumbering) return
            canvas.save()
            clipToVisibleArea(canvas)

            // The separator sits half an underscore left of where the text starts, inside the
            // slack that underscoreWidth adds to the gutter.
            val lineX: Float = paddingWidth.toFloat() -
                    underscoreHalf
            val visibleTop = binding!!.editActivity.editorScroll.scrollY.toFloat()
            val visibleBottom =
                visibleTop + binding!!.editActivity.editorScroll.height.toFloat()+100f+
                    binding!!.editActivity.editorScroll.paddingTop.toFloat()
            canvas.drawLine(lineX,
                visibleTop ,
                lineX,
                visibleBottom,
                numberPaint)

            // Layout lines include wrapped lines, so there can be more visible layout lines than
            // numbers.
            val firstVisibleLine = layout.getLineForVertical(scrollY)
            val lastVisibleLine = layout.getLineForVertical(scrollY +
                    height  - extendedPaddingTop - extendedPaddingBottom)

            var i = 0
            var curLine = 0
            var curY:Int = baseline + (layout.getLineBaseline(firstVisibleLine) - layout.getLineBaseline(0))
        if (curY>binding!!.editActivity.editorScroll.scrollY) {
            drawLineNumber(canvas, curY, firstVisibleLine)
        }
        // i is incremented in the test, so the body handles layout lines firstVisibleLine+1
        // through lastVisibleLine.
        while (firstVisibleLine + i++ < lastVisibleLine)
            {
                curY += layout.getLineBaseline(firstVisibleLine + i) -
                        layout.getLineBaseline(firstVisibleLine + i - 1)
                if (firstVisibleLine + i == 0 ||
                    text!![layout.getLineStart(firstVisibleLine + i) - 1] == '\n')
                {
                    curLine++
                    if (curY.toFloat() <= visibleTop) continue;
                    if (curY.toFloat() >= visibleBottom + 100f) break;
                    drawLineNumber(canvas, curY, curLine)
                }
            }

            // Restored before the highlight, so the caret band is not limited by the clip.
            canvas.restore()

            if (selectionStart == selectionEnd)
            {
                getLineBounds(layout.getLineForOffset(selectionStart), lineBounds)
                if (lineBounds.top>0&&lineBounds.top<visibleBottom + 100f)
                    canvas.drawRect(lineBounds, highlightPaint)
            }
        } catch (e: Exception) {

        }
    }
    private var underscoreHalf = 0
    private fun clipToVisibleArea(canvas: Canvas) {
        val layout = layout
        val totalHeight = layout.height - bottom - top - compoundPaddingBottom - compoundPaddingTop
        val clipTop = if (scrollY == 0) 0 else extendedPaddingTop + scrollY
        val clipRight: Int = right - left + scrollX
        // The bottom padding is left inside the clip only when scrollY equals totalHeight.
        val clipBottom = bottom - top + scrollY -
                if (scrollY == totalHeight) 0 else extendedPaddingBottom
        canvas.clipRect(
            scrollX.toFloat(), clipTop.toFloat(), clipRight.toFloat(), clipBottom.toFloat()
        )
    }

    private fun measureNumber(number: String): Int {
        // Measured with the text paint rather than numberPaint, then widened by the margin and one
        // underscore.
        val strLen = paint.measureText(number)
        return (strLen + margin + underscoreWidth).toInt()

    }

    private fun padNumber(number: String, max: Int): String {
        // Left-pads with spaces, e.g. "7" with max 3 gives "  7".
        return String.format(Locale.US, "%1\$" + max + "s", number)
    }

    // Draws the number of a zero-based line, shown one-based.
    private fun drawLineNumber(canvas: Canvas, curY:Int, curLine: Int)
    {
        canvas.drawText(padNumber((curLine + 1).toString(), digitCount),
            margin.toFloat(), curY.toFloat(), numberPaint)
    }

    fun setLineNumberColor(lineNumberColor:Int) {
        if (!AppPreferences.getInstance().isEtLineNumbering) return
        // Only the alpha byte is masked: an opaque color gets alpha 0x88 for numbers and 0x28 for
        // the highlight, while alpha 0x80 gives 0x80 and 0x00.
        val newNumberColor=lineNumberColor and 0x88ffffff.toInt()
        val changed=newNumberColor!=numberPaint.color
        numberPaint.color=newNumberColor
        val highlightColor=lineNumberColor and 0x28ffffff
        highlightPaint.color=highlightColor
        // Only a number color change triggers a redraw.
        if (changed) {
            invalidate()
        }
    }
    override fun setTextSize(unit: Int, textSize: Float) {
        super.setTextSize(unit, textSize);
        if (!AppPreferences.getInstance().isEtLineNumbering) return
        // The raw value is compared, not the unit, so the same number in another unit skips the
        // update.
        if (lastTextSize != textSize)
        {
            lastTextSize = textSize
            // A size of 16 at scaled density 2 gives 32px numbers.
            val pixels = scaleToDensity(textSize)
            numberPaint.textSize = pixels;
            underscoreWidth = numberPaint.measureText("_").toInt()
            underscoreHalf=underscoreWidth/2
            updateGutterWidth()
            invalidate()
        }
    }

    private fun countLines(): Int {
        var lines = 1
        // "" gives 1, "a\nb\n" gives 3, and null text gives 1.
        lines += text?.toString()?.toCharArray()?.count { it== '\n'} ?: 0
        return lines
    }

    private fun scaleToDensity(size: Float): Float {
        return density * size
    }

    override fun isPaddingOffsetRequired() = true
}
