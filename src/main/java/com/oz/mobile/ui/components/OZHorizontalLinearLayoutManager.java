package com.oz.mobile.ui.components;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A left-to-right LinearLayoutManager, for the schedule's strip of days.
 */
public class OZHorizontalLinearLayoutManager extends LinearLayoutManager {

    public OZHorizontalLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
