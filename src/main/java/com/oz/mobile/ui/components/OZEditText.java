package com.oz.mobile.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used in its forms wherever a plain EditText is expected.
 */
public class OZEditText extends EditText {

    public OZEditText(Context context) {
        super(context);
    }

    public OZEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
