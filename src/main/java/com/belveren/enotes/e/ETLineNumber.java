/*
 * Edit text that, while O.i().isLineNumbering() is true, paints a left gutter of line numbers, a
 * divider and a highlight on the caret's line. onTextChanged recounts lines into mCount, and
 * fixLineNumberPadding widens the left padding to fit the largest number; setTextSize and
 * setLineNumberColor configure the number paint. onDraw reads the scroll container through
 * d.edit(), so d must be assigned before the view draws with numbering on.
 */
package com.belveren.enotes.e;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.util.AttributeSet;

import com.belveren.enotes.$;
import com.belveren.enotes.O;

import java.util.Locale;

public class ETLineNumber extends AppCompatEditText {

    private Paint mTextPaint;
    private int mCount;
    private float mSize;
    private float mMargin;
    private float halfMargin;
    private int mLineNumberingPadding;
    public Dt d;

    private Paint highlightLinePaint;
    private Rect lineBounds;

    private static final float scale = Resources.getSystem().getDisplayMetrics().density;
    private static final int dp5 = $.dpToPx(3);

    /**
     * Last applied gutter padding, which is also the divider's x position; comparing against it
     * lets fixLineNumberPadding skip setPadding when the width is unchanged.
     */
    private int mOldNumberingPadding = 0; // 0 - not visible
    private int digits = 1;
    private int lineNumber;


    public ETLineNumber(Context context) {
        super(context);
        init();
    }

    public ETLineNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ETLineNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // lineBounds and highlightLinePaint exist only when numbering was on here, and every later
        // use of them sits behind the same check.
        if (O.i().isLineNumbering()) {
            mCount = 1;
            mLineNumberingPadding = 0;
            fixLineNumberPadding();
            this.lineBounds = new Rect();
            this.highlightLinePaint = new Paint();
        }
    }

    /**
     * Monospace keeps every digit the same width, so padded numbers line up.
     */
    private Paint getTextPainter() {
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTypeface(Typeface.MONOSPACE);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setStrokeWidth(1);
        }
        return mTextPaint;
    }

    class PaddingUpdater implements Runnable {

        private final ETLineNumber outer = ETLineNumber.this;


        @Override
        public void run() {
            outer.fixLineNumberPadding();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (O.i().isLineNumbering()) {
            mCount = countLines();
            // A null paint means neither size nor color has been set yet, so the padding fix is
            // deferred with post rather than done now.
            if (mTextPaint == null){
                post(new PaddingUpdater());
            } else {
                fixLineNumberPadding();
            }
        }
    }

    @Override
    public boolean isPaddingOffsetRequired() {
        return true;
    }

    public void setLineNumberColor(int color) {

        if (O.i().isLineNumbering()) {

            boolean changed = true;

            if (color == this.getTextPainter().getColor())
                changed = false;

            // Masking keeps the RGB bits and lowers alpha: 0xff336699 gives 0x88336699 for the
            // numbers and 0x28336699 for the line highlight.
            this.getTextPainter().setColor(color & 0x88ffffff);

            highlightLinePaint.setColor(color & 0x28ffffff);

            if (changed) {
                this.invalidate();
            }
        }
    }


    @Override
    public void setTextSize(int dimenType, float size) {

        super.setTextSize(dimenType, size);

        if (O.i().isLineNumbering()) {
            // Only a real size change re-measures; mMargin is the width of "_" in the number
            // paint, and half of it offsets the divider.
            if (mSize != size) {
                mSize = size;
                float pxSize = convertToPx(size);
                getTextPainter().setTextSize(pxSize);
                mMargin = getTextPainter().measureText("_");
                halfMargin = mMargin / 2;
                fixLineNumberPadding();
                this.invalidate();
            }
        }
    }

    /**
     * Multiplies by display density whatever dimenType was given, so 14 at density 2 gives 28 px.
     */
    private float convertToPx(float size) {
        return size * scale;
    }

    /**
     * Limits drawing to the scrolled visible area, dropping the top padding only at scroll 0 and
     * the bottom padding when scrollY equals the computed height.
     */
    private void textViewClip(Canvas canvas) {
        int paddingTop;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        int height = getLayout().getHeight() - bottom - top - getCompoundPaddingBottom()
                - getCompoundPaddingTop();

        if (scrollY == 0) {
            paddingTop = 0;
        } else {
            paddingTop = getExtendedPaddingTop() + scrollY;
        }

        int paddingBottom = scrollY == height ? 0 : getExtendedPaddingBottom();

        canvas.clipRect(scrollX, paddingTop,
                scrollX + (right - left), (scrollY + (bottom - top)) - paddingBottom);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (O.i().isLineNumbering()) {
            // Draw the numbers on the left
            canvas.save();
            textViewClip(canvas);
            Layout textViewLayout = getLayout();
            int yScrollOffset = getScrollY();
            // The surrounding scroll container bounds what is drawn, from its scroll offset to
            // that offset plus its height, its top padding and 100.
            int editViewYOffset = this.d.edit().mScrollViewEditText.getScrollY();
            int height = editViewYOffset +
                    this.d.edit().mScrollViewEditText.getHeight()
                    + 100 + this.d.edit().mScrollViewEditText.getPaddingTop();
            int firstVisibleLineNumber = textViewLayout.getLineForVertical(yScrollOffset);
            int lastVisibleLineNumber = textViewLayout.getLineForVertical(yScrollOffset +
                    (getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom()));
            float startX = mOldNumberingPadding - halfMargin;
            float endX = mOldNumberingPadding - halfMargin;
            canvas.drawLine(startX, editViewYOffset, endX, height, getTextPainter());
            int lineStartY = getBaseline() + (textViewLayout.getLineBaseline(firstVisibleLineNumber) -
                    textViewLayout.getLineBaseline(0));
            int numberText = 0;
            // The first visible line is labelled firstVisibleLineNumber + 1, and it is drawn only
            // when its baseline lies below the container's scroll offset.
            if (lineStartY > this.d.edit().mScrollViewEditText.getScrollY()) {
                drawLineNumber(canvas, lineStartY, firstVisibleLineNumber);
            }

            // Advances lineStartY by baseline deltas for each layout line. Only lines whose
            // previous character is '\n' (10) get a number, so wrapped continuations stay blank.
            // Lines above the container are skipped, and the walk stops past height + 100 or on
            // any exception.
            outerloop:
            for (int i = firstVisibleLineNumber + 1; i <= lastVisibleLineNumber; i++) {
                try {
                    lineStartY += textViewLayout.getLineBaseline(i) - textViewLayout.getLineBaseline(i - 1);
                    if (i == 0 || getText().charAt(getLayout().getLineStart(i) - 1) == 10) {
                        numberText++;
                        if (lineStartY <= editViewYOffset) {
                            continue;
                        }
                        if (lineStartY >= height + 100) {
                            break outerloop;
                        }
                        drawLineNumber(canvas, lineStartY, numberText);
                    }
                } catch (Exception e) {
                    break;
                }
            }
            canvas.restore();

            // With no selection range, the caret's line gets a translucent fill; it is drawn after
            // restore, so the clip does not apply to it.
            if (this.getSelectionStart() == this.getSelectionEnd()) {
                this.lineNumber = this.getLayout().getLineForOffset(this.getSelectionStart());
                getLineBounds(this.lineNumber, this.lineBounds);
                canvas.drawRect(this.lineBounds, this.highlightLinePaint);
            }
        }
    }

    private void drawLineNumber(Canvas canvas, int lineStartY, int numberText) {
        canvas.drawText(padLeft(String.valueOf(numberText+1), digits), dp5, lineStartY, getTextPainter());
    }

    /**
     * Gutter width is mCount's digits measured with the edit text's own paint, plus dp5 and
     * mMargin; any exception leaves the previous padding in place.
     */
    private void fixLineNumberPadding() {
        try {
            mLineNumberingPadding = textWidth(String.valueOf(mCount));
            digits = String.valueOf(mCount).length();
                // Padding changes only when the width does, for example once when the text grows
                // from 9 to 10 lines.
                if (mLineNumberingPadding != mOldNumberingPadding) {
                    super.setPadding(mLineNumberingPadding,
                            this.getPaddingTop(), this.getPaddingRight(),
                            this.getPaddingBottom());
                    mOldNumberingPadding = mLineNumberingPadding;
                    this.invalidate();
                }

        } catch (Exception e) {
            return;
        }

    }

    private int textWidth(String text) {
        return (int) (getPaint().measureText(text) + dp5+ mMargin);
    }

    /**
     * Newline count plus one: "" gives 1 and "a\nb\n" gives 3; an exception yields 1.
     */
    public int countLines() {
        int count = 1;

        try {
            char[] chars = getText().toString().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '\n') count++;
            }


        } catch (Exception e) {
            count = 1;
        }
        return count;
    }

    private static final String padLeft(String s, int n) {
        // Builds a format such as "%1$3s", which right-aligns s with spaces to n characters.
        return String.format(Locale.US, "%1$" + n + "s", s);
    }
}
