/*
 * Registry of adapter delegates keyed by view type, which a delegation adapter uses to pick,
 * create and bind the delegate for each row.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.OZObject2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds the delegates of one delegation adapter, keyed by their view type. A row belongs to the
 * first added delegate that claims it.
 */
public class OZAdapterDelegatesManager<T> {
    private static final String TAG = OZAdapterDelegatesManager.class.getSimpleName();

    /**
     * Insertion order is kept, so getItemViewType asks delegates in the order they were added;
     * adding another delegate with the same view type replaces the first but keeps its place.
     */
    private LinkedHashMap<Integer, OZAdapterDelegate> delegates = new LinkedHashMap<>();

    public void addDelegate(OZAdapterDelegate delegate) {
        delegates.put(delegate.getItemViewType(), delegate);
    }

    public OZAdapterDelegate getDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewType(ArrayList<? extends OZObject2> items, int position) {
        for (OZAdapterDelegate delegate : delegates.values()) {
            if (delegate.isForViewType(items, position)) {
                return delegate.getItemViewType();
            }
        }
        // Every row must be claimed by some delegate; an item that none claims ends the call with
        // this exception.
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(ArrayList<? extends OZObject2> items, int position, RecyclerView.ViewHolder holder) {
        // Dispatches by the holder's own view type, the one onCreateViewHolder was called with.
        delegates.get(holder.getItemViewType()).onBindViewHolder(items, position, holder);
    }
}
