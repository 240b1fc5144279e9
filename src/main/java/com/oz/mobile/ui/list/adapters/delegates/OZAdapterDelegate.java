package com.oz.mobile.ui.list.adapters.delegates;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.OZObject2;

import java.util.ArrayList;

/**
 *  This is a super interface for all subsequent adapter delegates
 *
 *  Each delegate decides in 'isForViewType()' which items it creates and binds view holders for.
 *
 */

public interface OZAdapterDelegate<T> {

    // Determine if this delegate is responsible for the specified item.
    boolean isForViewType(ArrayList<? extends OZObject2> list, int position);

    // Return the view holder for this OZObject2
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    // Bind the object to the holder.
    void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder holder);

    // Return the view type.
    int getItemViewType();

}
