/*
 * Draws the text one character at a time on a single baseline and spreads the spare width evenly
 * between characters, so the text spans the whole content width. When the text contains an ASCII
 * or full-width colon, the colon's width is kept out of the spacing. The last character is then
 * placed with one gap fewer, so it sits directly after the character before it. super.onDraw is
 * not called, so only this drawing appears.
 */
package com.norvonor.firefox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description TextView双端对齐的实现方式之一（通过重绘TextView [onDraw方法中重新绘制]）<br>
 */
@SuppressLint("AppCompatCustomView")
public class WeDroidAlignTextView extends TextView {

    /**
     * Holds only the value passed to setMaxLines; TextView's own line limit is never set through
     * it.
     */
    int maxLines;

    public WeDroidAlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeDroidAlignTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDroidAlignTextView(Context context) {
        this(context, null, 0);
    }

    private float textSize;
    private int contentWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        contentWidth = getMeasuredWidth();

        String text = getText().toString();
        int textLength = text.length();

        textSize = getTextSize();
        // The baseline is one text size below the top padding.
        float start_y = textSize;
        int leftStart = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        getPaddingBottom();
        start_y = start_y + top;
        contentWidth = contentWidth - leftStart - right;

        int colonLength = 0;

        if (text.contains(":"))
            colonLength = (int) paint.measureText(":");
        else if (text.contains("："))
            colonLength = (int) paint.measureText("：");
        int colonFlag = colonLength == 0 ? 1 : 2;
        // Spacing = spare width ÷ number of gaps. For example, "abcd" measuring 80 in a content
        // width of 200 gives (200 − 80) ÷ 3 = 40. With a colon, its width is also subtracted and
        // the divisor drops by one.
        int intervalBetweenWidth = (int) ((contentWidth - paint.measureText(text) - colonLength) / (textLength - colonFlag));

        int xValue = leftStart;
        for (int i = 0; i < textLength; i++) {
            String currentWord = text.substring(i, i + 1);

            if (i != 0) {
                String beforeText = text.substring(0, i);
                // Each character is placed at the width of the text before it plus i gaps; the
                // last character of "abcd" gets 3 × 40 = 120 and ends at 200.
                xValue = (int) paint.measureText(beforeText) + leftStart;
                // When a colon was measured, the last character gets only i − 1 gaps, so it stays
                // next to the character before it.
                if (colonLength != 0 && i == textLength - 1) {
                    xValue = xValue + (i - 1) * intervalBetweenWidth;
                } else {
                    xValue = xValue + i * intervalBetweenWidth;
                }

            }
            canvas.drawText(currentWord, xValue, start_y, paint);
        }
    }

    @Override
    public void setMaxLines(int maxLines){
         this.maxLines = maxLines;
    }



}
