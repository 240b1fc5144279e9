package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the output picker: one checkable row per output name, the local device first.
 */
public class OZOutputListAdapter extends ArrayAdapter<String> {

    public OZOutputListAdapter(Activity activity, ArrayList<String> outputs) {
        super(activity, android.R.layout.simple_list_item_single_choice, outputs);
    }
}
