package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZUpdateScheduleListEvent;

/**
 * Asks for more schedule entries near either end of the list. While loading is true no further
 * request is sent, until the item count grows or setEndOfSchedule is called.
 */
public class OZScheduleScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = OZScheduleScrollListener.class.getSimpleName();
    private int previousTotal;
    private boolean loading = true;
    private boolean endOfNextSchedule;
    private boolean endOfPrevSchedule;
    private LinearLayoutManager layoutManager;

    public OZScheduleScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load counts as finished only when the count grows past previousTotal. A load that adds
        // nothing leaves loading true.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Forward requests fire when the items after the visible ones number at most the first
        // visible index plus 10. For example, total 50, 5 visible, first 35 gives 45 <= 45.
        // Backward requests fire on an upward scroll (negative dy) when the first visible index is
        // between 1 and 10.
        int visibleThreshold = 10;
        if (dy >= 0 && !loading && !endOfNextSchedule
                && totalItemCount > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            //check for some visible items to the end of the list so we can request for more
            OZApp.get().getEventBus().post(new OZUpdateScheduleListEvent(dy));
            loading = true;
        } else if (dy < 0 && !loading && !endOfPrevSchedule && totalItemCount > 0 && firstVisibleItem <= visibleThreshold && firstVisibleItem > 0) {
            //check for some visible items to the start of the list so we can request for more
            OZApp.get().getEventBus().post(new OZUpdateScheduleListEvent(dy));
            loading = true;
        }
    }

    /**
     * Restores the initial state: waiting for the first non-empty count, with both ends open.
     */
    public void reset() {
        this.previousTotal = 0;
        this.loading = true;
        this.endOfNextSchedule = false;
        this.endOfPrevSchedule = false;
    }

    /**
     * Negative dy closes the start of the schedule; zero or positive closes the end. loading is
     * cleared so the other direction can still request.
     */
    public void setEndOfSchedule(int dy) {
        if (dy >= 0) {
            this.endOfNextSchedule = true;
        } else {
            this.endOfPrevSchedule = true;
        }
        this.loading = false;
    }
}
