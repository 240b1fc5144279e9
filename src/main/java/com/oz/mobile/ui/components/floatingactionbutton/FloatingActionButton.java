package com.oz.mobile.ui.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A floating action button of the ordering menu whose title label can take the app's font.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the font of the title label that the menu made for this button, if it made one.
     */
    public void setTypeface(Typeface typeface) {
        TextView label = (TextView) getTag(com.getbase.floatingactionbutton.R.id.fab_label);
        if (label != null) {
            label.setTypeface(typeface);
        }
    }
}
