/*
 * Combines five item delegates into one adapter for lists of OZObject2 subtypes. The constructor
 * registers each delegate with the inherited delegatesManager, giving all of them the same
 * context, list view, fragment and this adapter, and a trailing true flag.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZPostAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZRecentVideosAdapter;
import com.oz.mobile.ui.list.adapters.delegates.OZScheduleItemAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZVideoCollectionAdapterDelegate;

import java.util.ArrayList;

public class OZChannelFeedAdapter extends OZDelegationAdapter<ArrayList<? extends OZObject2>> {
    
    public OZChannelFeedAdapter(Context context, OZRecyclerView listView, Fragment fragment) {
        super();

        // Each delegate receives a different leading integer (2, 1, 3, 4, 7), and the moment
        // delegate takes one extra boolean before its final flag.
        delegatesManager.addDelegate(new OZScheduleItemAdapterDelegate(2, context, listView, fragment, this, true));
        delegatesManager.addDelegate(new OZMomentAdapterDelegate(1, context, listView, fragment, this, true, true));
        delegatesManager.addDelegate(new OZVideoCollectionAdapterDelegate(3, context, listView, fragment, this, true));
        delegatesManager.addDelegate(new OZPostAdapterDelegate(4, context, listView, fragment, this, true));
        delegatesManager.addDelegate(new OZRecentVideosAdapter(7, context, listView, fragment, this, true));
    }
}
