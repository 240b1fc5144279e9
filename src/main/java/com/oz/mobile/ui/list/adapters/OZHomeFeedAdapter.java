/*
 * A delegation adapter for the home feed. Its delegate setup matches the hashtag feed: schedule
 * items, moments, video collections and posts with view types 2, 1, 3 and 4. Loading, lookups and
 * moment playback all come from OZDelegationAdapter.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZPostAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZScheduleItemAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZVideoCollectionAdapterDelegate;

import java.util.ArrayList;

public class OZHomeFeedAdapter extends OZDelegationAdapter<ArrayList<? extends OZObject2>> {
    public OZHomeFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment) {
        super();

        delegatesManager.addDelegate(new OZScheduleItemAdapterDelegate(2, context, recyclerView, fragment, this, false));
        // View type 1 is required, because OZDelegationAdapter.updateData takes delegate 1 as its
        // moment delegate.
        delegatesManager.addDelegate(new OZMomentAdapterDelegate(1, context, recyclerView, fragment, this, true));
        delegatesManager.addDelegate(new OZVideoCollectionAdapterDelegate(3, context, recyclerView, fragment, this));
        delegatesManager.addDelegate(new OZPostAdapterDelegate(4, context, recyclerView, fragment, this, false));
    }
}
