/*
 * Shows one row in a comment list that stands in for a batch of older comments and, when tapped,
 * swaps itself for them. The row matches only at the fixed loadMoreIndex and only when the item
 * there is a LoadMoreItem. Binding shows the batch size, and the click listener removes the row
 * through the shared adapter, then inserts the comments at the same position.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.Comment;
import com.oz.api.data.OZObject2;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;

import java.util.ArrayList;

/**
 * The "load more comments" row at loadMoreIndex: it stands for the older comments not yet
 * shown, and a tap puts them in its place.
 */
public class OZLoadMoreCommentsAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZLoadMoreCommentsAdapterDelegate.class.getSimpleName();

    /**
     * Fixed at construction, so isForViewType matches no other position, even if the list later
     * grows or shrinks.
     */
    private int loadMoreIndex;

    /**
     * The row's item: the older comments it hides.
     */
    public static class LoadMoreItem extends OZObject2 {
        private ArrayList<Comment> comments;

        public LoadMoreItem(ArrayList<Comment> comments) {
            this.comments = comments;
        }
    }

    public OZLoadMoreCommentsAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, int loadMoreIndex, OZDelegationAdapter adapter) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.loadMoreIndex = loadMoreIndex;
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        return position == loadMoreIndex && list.get(position) instanceof LoadMoreItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.box.setOnClickListener(new OZLoadMoreOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        holder.reset(position);
        holder.headerTitle.setText("");
        holder.headerTime.setText("");
        // The batch size fills the load_more_comments string; for example, 12 hidden comments give
        // that string formatted with 12.
        holder.title.setText(context.getString(R.string.load_more_comments, ((LoadMoreItem) list.get(position)).comments.size()));
    }

    private class OZLoadMoreOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            LoadMoreItem item = (LoadMoreItem) getItem(position);
            // Removal comes first so the comments land where the row was; inserting first would
            // push the row down, and the removal would then drop the first comment instead.
            adapter.remove(position);
            adapter.addItems(item.comments, position);
        }
    }
}
