/*
 * Binds channel post cards, whether the list holds Post objects or "new-post" feed objects, which
 * getPost unwraps. Only the comment box reacts to taps: it reads the post back through the tapped
 * view's tagged position and opens its comments together with the post's relative time.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Post;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

/**
 * Card of a channel's post ("new-post" feed object or a Post): title, text, time, like and comment
 * counts; the comment box opens the post's comments.
 */
public class OZPostAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZPostAdapterDelegate.class.getSimpleName();

    private boolean showSeparator;

    public OZPostAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean showSeparator) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.showSeparator = showSeparator;
    }

    /**
     * Anything that is not a Post is cast to FeedObject, which relies on isForViewType having
     * accepted the item; orFirstItem picks the FeedObject whose post is read.
     */
    static Post getPost(Object item) {
        if (item instanceof Post) {
            return (Post) item;
        }
        FeedObject object = (FeedObject) item;
        return orFirstItem(object, object.getPost()).getPost();
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        Object item = list.get(position);
        return item instanceof Post || (item instanceof FeedObject && "new-post".equals(((FeedObject) item).getType()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.commentBox.setOnClickListener(new OZCommentOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        Post post = getPost(list.get(position));
        holder.reset(position);
        holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        // The toolbar title fills both the header and the title line.
        holder.headerTitle.setText(post.getToolbarTitle());
        holder.headerTime.setText(timeOf(post));
        holder.title.setText(post.getToolbarTitle());
        holder.text.setText(post.getMessage());
        holder.text.setVisibility(View.VISIBLE);
        holder.footer.setVisibility(View.VISIBLE);
        // A post card names no author, so the name line is blank.
        holder.userName.setText("");
        holder.commentText.setText(String.valueOf(post.getMeta().getNumberOfComments()));
        holder.likeText.setText(String.valueOf(post.getMeta().getNumberOfLikes()));
    }

    private String timeOf(Post post) {
        // A missing creation date gives an empty time instead of passing null on; otherwise
        // decideTime yields labels such as "5m" or "2d".
        return post.getCreatedAt() != null ? OZUtils.decideTime(post.getCreatedAt()) : "";
    }

    private class OZCommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Post post = getPost(getItem((Integer) v.getTag()));
            // No channel is passed for a post, unlike moments, which pass their own.
            openComments(post, null, timeOf(post));
        }
    }
}
