/*
 * Lists the comments under one moment or post by building on OZFeedListView. The background load
 * fetches the comments and turns them, through buildRows, into rows: the card first, an optional
 * load-more row at position LOAD_MORE_INDEX, then the visible comments. An API error becomes null,
 * which the base class shows as its error layout. The time label above the list is shown only when
 * a moment time was given.
 */
package com.oz.mobile.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Comment;
import com.oz.api.data.Comments;
import com.oz.api.data.OZObject2;
import com.oz.api.data.OZSocialObject;
import com.oz.eon.R;
import com.oz.mobile.ui.list.adapters.OZCommentAdapter;
import com.oz.mobile.ui.list.adapters.delegates.OZLoadMoreCommentsAdapterDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a moment or post, below the card itself. Only the newest comments show at
 * first; a "load more" row right under the card brings in the older ones.
 */
public class OZCommentListView extends OZFeedListView {
    private static final String TAG = OZCommentListView.class.getSimpleName();

    /**
     * The number of comments shown at once; any older ones go into the load-more row.
     */
    static final int SHOWN_COMMENTS = 10;
    /**
     * The load-more row always sits right after the card at position 0, and this index is passed
     * to the adapter.
     */
    private static final int LOAD_MORE_INDEX = 1;

    private OZSocialObject socialObject;
    private String momentTime;
    private boolean scrollToBottom;
    private boolean isClubPageContext;
    private OZCommentAdapter adapter;

    public OZCommentListView() {
    }

    public OZCommentListView(OZSocialObject socialObject, String momentTime, boolean scrollToBottom, boolean isClubPageContext) {
        this.socialObject = socialObject;
        this.momentTime = momentTime;
        this.scrollToBottom = scrollToBottom;
        this.isClubPageContext = isClubPageContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView time = (TextView) view.findViewById(R.id.time_label);
        time.setText(momentTime);
        time.setVisibility(momentTime != null ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The card, then a load-more row when there are more than SHOWN_COMMENTS comments, then the
     * newest SHOWN_COMMENTS in order.
     */
    static ArrayList<OZObject2> buildRows(OZSocialObject socialObject, ArrayList<Comment> comments) {
        ArrayList<OZObject2> rows = new ArrayList<>();
        rows.add(socialObject);
        // With 14 comments, hidden is 4: the rows are the card, a LoadMoreItem holding comments 0
        // to 3, then comments 4 to 13. With 10 or fewer comments there is no load-more row.
        int hidden = Math.max(0, comments.size() - SHOWN_COMMENTS);
        if (hidden > 0) {
            // The sublist is copied, so the item does not hold a view backed by the comments list.
            rows.add(new OZLoadMoreCommentsAdapterDelegate.LoadMoreItem(new ArrayList<>(comments.subList(0, hidden))));
        }
        List<Comment> shown = comments.subList(hidden, comments.size());
        rows.addAll(shown);
        return rows;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new OZCommentAdapter(getActivity(), LOAD_MORE_INDEX, recyclerView, this, isClubPageContext);
        return adapter;
    }

    @Override
    protected ArrayList<? extends OZObject2> loadItems() {
        Comments comments = OZAPI2.getComments(socialObject);
        // An error in the response becomes null, which the base task shows as the error layout.
        return comments.getError() != null ? null : buildRows(socialObject, comments.getComments());
    }

    @Override
    protected void showItems(ArrayList<? extends OZObject2> items) {
        adapter.initData(items, true);
        // Items always start with the card, so a size above 1 means at least one comment. This
        // overrides the base class's empty check, which sees a list holding only the card as
        // non-empty.
        contentView.findViewById(R.id.list_empty).setVisibility(items.size() > 1 ? View.GONE : View.VISIBLE);
        if (scrollToBottom) {
            // Jumps to the last row, which is the newest comment.
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }
}
