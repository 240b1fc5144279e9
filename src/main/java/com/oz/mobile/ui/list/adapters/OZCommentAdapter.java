/*
 * Builds the comment list adapter by registering four delegates with the inherited
 * delegatesManager; by class name they handle comments, posts, moments and a load-more entry. All
 * of them get the same context, list, fragment and this adapter. The post and moment delegates
 * also take showSeparatorBetweenMomentsAndComments.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.delegates.OZCommentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZLoadMoreCommentsAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZPostAdapterDelegate;

import java.util.ArrayList;

public class OZCommentAdapter extends OZDelegationAdapter<ArrayList<? extends OZObject2>> {

    public OZCommentAdapter(Context context, int loadMoreIndex, OZRecyclerView recyclerView, Fragment fragment, boolean showSeparatorBetweenMomentsAndComments) {
        super();
        
        // The leading integers are 5, 4, 1 and 6; the post and moment delegates use the same 4 and
        // 1 as in OZChannelFeedAdapter.
        delegatesManager.addDelegate(new OZCommentAdapterDelegate(5, context, recyclerView, fragment, this));
        delegatesManager.addDelegate(new OZPostAdapterDelegate(4, context, recyclerView, fragment, this, showSeparatorBetweenMomentsAndComments));
        delegatesManager.addDelegate(new OZMomentAdapterDelegate(1, context, recyclerView, fragment, this, true, showSeparatorBetweenMomentsAndComments));
        // loadMoreIndex is passed only to the load-more delegate.
        delegatesManager.addDelegate(new OZLoadMoreCommentsAdapterDelegate(6, context, recyclerView, fragment, loadMoreIndex, this));
    }
}
