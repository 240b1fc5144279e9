/*
 * Keeps the full text apart from what is shown and, before a draw that follows any change, lays
 * the full text out at the current width. If it runs past maxLines, characters are dropped from
 * the end until the trimmed prefix plus an ellipsis fits, and that is shown. setMaxLines,
 * setEllipsize and outside text changes mark the shown text stale, while the view's own setText is
 * flagged so it is not taken as new full text. Cutting happens only with an ellipsize mode set and
 * a positive, finite maxLines.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends text cut at its maximum number of lines with an ellipsis, which a plain
 * TextView does reliably only on a single line.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    // No initialisers: the TextView constructor may already have set these from attributes.
    private CharSequence fullText;
    private int maxLines;
    private TextUtils.TruncateAt ellipsize;
    /**
     * True when the shown text may no longer match fullText, maxLines or ellipsize; cleared in
     * resetText.
     */
    private boolean stale;
    /**
     * Set around this view's own setText so onTextChanged does not replace fullText with the cut
     * version.
     */
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        stale = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // The cut is made here; the TextView itself only clips at maxLines.
        this.ellipsize = where;
        stale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            // Any change not made by resetText becomes the new full text.
            fullText = text;
            stale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Done at draw time because the width is known only after layout.
        if (stale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0 or less; stale stays true, so the next draw tries again.
        if (width <= 0) {
            return;
        }
        // fullText is null until a text change has been seen; the current text is used then.
        CharSequence shown = fullText == null ? getText() : fullText;
        // Integer.MAX_VALUE is excluded because it means no line limit.
        if (ellipsize != null && maxLines > 0 && maxLines != Integer.MAX_VALUE && layoutLines(shown, width) > maxLines) {
            String text = shown.toString();
            int end = text.length();
            // Removes one character per pass and lays out each candidate again; if nothing fits,
            // end reaches 0 and only the ellipsis is shown.
            while (end > 0 && layoutLines(text.substring(0, end).trim() + ELLIPSIS, width) > maxLines) {
                end--;
            }
            shown = text.substring(0, end).trim() + ELLIPSIS;
        }
        stale = false;
        // Skips setText, and the work it triggers, when the text to show is already the one
        // displayed.
        if (!shown.toString().equals(getText().toString())) {
            programmaticChange = true;
            setText(shown);
            programmaticChange = false;
        }
    }

    private int layoutLines(CharSequence text, int width) {
        // Uses this view's paint and line spacing, so the line count matches what the TextView
        // draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount();
    }
}
