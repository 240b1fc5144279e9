/*
 * Shows one channel's schedule as a horizontal strip of five dates above a list of slots with
 * sticky headers, fetching each date's slots from the channel's schedule link in the background.
 * Picking a date cancels any running full load and replaces the list. OZUpdateScheduleListEvent
 * then widens the loaded range one day at a time: a dy of zero or more extends it forward and
 * appends, a negative dy extends it backward and prepends. When a fetch at either end comes back
 * empty or fails, the scroll listener is told through setEndOfSchedule. firstDay and lastDay hold
 * that range; selectScheduleDay sets them, and they are null until it has run.
 */
package com.oz.mobile.ui.list;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Slots;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;
import com.oz.mobile.event.OZUpdateScheduleListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZHorizontalLinearLayoutManager;
import com.oz.mobile.util.OZUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

import java.util.ArrayList;

/**
 * The channel's "Schedule" tab: a strip of five days (yesterday to three days ahead) above the
 * slots of the picked day, under sticky day headers. Scrolling past either end loads the next or
 * the previous day, until a day without slots. A schedule change announced by the server reloads
 * the picked day.
 */
public class OZChannelScheduleListView extends OZBaseFragment {
    private static final String TAG = OZChannelScheduleListView.class.getSimpleName();

    /**
     * Number of dates in the strip; scheduleDays produces exactly this many entries.
     */
    static final int DAYS = 5;
    /**
     * Strip position of today, so the strip starts this many days before today.
     */
    static final int TODAY_INDEX = 1;

    private Channel channel;
    private View contentView;
    private OZScheduleAdapter scheduleAdapter;
    private OZScheduleDayFilterAdapter dayFilterAdapter;
    private OZScheduleScrollListener scrollListener;
    private LocalDate firstDay;
    private LocalDate lastDay;
    private OZSlotsTask slotsTask;

    public OZChannelScheduleListView() {
    }

    public OZChannelScheduleListView(Channel channel) {
        this.channel = channel;
    }

    /**
     * Entry i is today plus (i - TODAY_INDEX) days, formatted yyyy-MM-dd: index 0 is yesterday, 1
     * today, 4 three days ahead.
     */
    static ArrayList<String> scheduleDays(LocalDate today) {
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            days.add(today.plusDays(i - TODAY_INDEX).toString("yyyy-MM-dd"));
        }
        return days;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.schedule_list, container, false);

        RecyclerView days = (RecyclerView) contentView.findViewById(R.id.schedule_days);
        // The top padding equals the navigation header height, so the strip starts below the
        // header.
        days.setPadding(0, OZUtils.getNavigationHeaderHeight(getActivity()), 0, 0);
        OZHorizontalLinearLayoutManager daysLayoutManager = new OZHorizontalLinearLayoutManager(getActivity());
        days.setLayoutManager(daysLayoutManager);
        dayFilterAdapter = new OZScheduleDayFilterAdapter(getActivity(), OZUtils.colorStringToColor(channel.getBrandColor()), this);
        dayFilterAdapter.setLayoutManager(daysLayoutManager);
        dayFilterAdapter.loadData(scheduleDays(LocalDate.now()));
        // Marks today as picked, matching the selectScheduleDay(TODAY_INDEX) call at the end of
        // this method.
        dayFilterAdapter.setCurrentPosition(TODAY_INDEX);
        days.setAdapter(dayFilterAdapter);

        RecyclerView slots = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        slots.setLayoutManager(layoutManager);
        scheduleAdapter = new OZScheduleAdapter(getActivity(), channel);
        scheduleAdapter.setScheduleType("schedule");
        slots.setAdapter(scheduleAdapter);
        // Headers come from scheduleAdapter itself, so that adapter must also act as the header
        // source for this decoration.
        slots.addItemDecoration(new StickyRecyclerHeadersDecoration(scheduleAdapter));
        // Must be assigned before selectScheduleDay runs below, because that method calls
        // scrollListener.reset().
        scrollListener = new OZScheduleScrollListener(layoutManager);
        slots.addOnScrollListener(scrollListener);

        selectScheduleDay(TODAY_INDEX);
        return contentView;
    }

    /**
     * Shows the slots of the day at index in the strip, in place of what was shown.
     */
    public void selectScheduleDay(int index) {
        // The date is recomputed from the current date on every call rather than read from the
        // strip's adapter; index must lie in 0..DAYS-1.
        LocalDate day = LocalDate.parse(scheduleDays(LocalDate.now()).get(index));
        // Collapses the loaded range to the single picked day; later scroll events grow it from
        // here in both directions.
        firstDay = day;
        lastDay = day;
        // Clears the listener's state before the new range starts loading.
        scrollListener.reset();
        startSlotsTask(day, 0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateNowPlayingEvent event) {
        // Reloads whichever day the strip currently marks as picked.
        selectScheduleDay(dayFilterAdapter.getCurrentPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(OZRefreshListEvent event) {
        // Removed at once, so the sticky event is not handed to this subscriber again when it next
        // registers.
        OZApp.get().getEventBus().removeStickyEvent(event);
        selectScheduleDay(dayFilterAdapter.getCurrentPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateScheduleListEvent event) {
        // A dy of zero counts as forward. The range moves before the fetch finishes, so a failed
        // fetch still advances it; for example, with a range of day D and dy 12, lastDay becomes
        // D+1 and that day's slots are appended.
        if (event.getDy() >= 0) {
            lastDay = lastDay.plusDays(1);
            startSlotsTask(lastDay, event.getDy(), false);
        } else {
            firstDay = firstDay.minusDays(1);
            startSlotsTask(firstDay, event.getDy(), false);
        }
    }

    /**
     * Only full replacements cancel the running task. An append or prepend starts beside it but
     * still overwrites slotsTask, so a later replacement cancels only the newest task.
     */
    private void startSlotsTask(LocalDate day, int dy, boolean replace) {
        if (slotsTask != null && replace) {
            slotsTask.cancel(true);
        }
        slotsTask = new OZSlotsTask(dy, replace);
        slotsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, day.toString("yyyy-MM-dd"));
    }

    /**
     * Keeps dy and replace so that onPostExecute can choose between replacing, appending and
     * prepending.
     */
    private class OZSlotsTask extends AsyncTask<String, Void, Slots> {
        private int dy;
        private boolean replace;
        private View preloadIcon;

        OZSlotsTask(int dy, boolean replace) {
            this.dy = dy;
            this.replace = replace;
        }

        @Override
        protected void onPreExecute() {
            // Only a full replacement clears the empty and error views and shows the preloader;
            // incremental loads change nothing until their result arrives.
            if (replace) {
                contentView.findViewById(R.id.list_empty).setVisibility(View.GONE);
                contentView.findViewById(R.id.loading_error_layout).setVisibility(View.GONE);
                preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
                preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
                preloadIcon.setVisibility(View.VISIBLE);
                ((AnimationDrawable) preloadIcon.getBackground()).start();
            }
        }

        @Override
        protected Slots doInBackground(String... day) {
            // Adds the day as a date query parameter to the channel's schedule link.
            String url = Uri.parse(channel.getLinks().getSchedule()).buildUpon().appendQueryParameter("date", day[0]).toString();
            return OZAPI2.getSlotsUsingUrl(url);
        }

        @Override
        protected void onPostExecute(Slots slots) {
            // If the fragment is no longer attached, the result is dropped.
            if (!isAdded()) {
                return;
            }
            if (replace) {
                preloadIcon.setVisibility(View.GONE);
                // A null result counts as a failed request: it shows the error layout and empties
                // the list. The empty view appears only for a successful response that has no
                // slots.
                contentView.findViewById(R.id.loading_error_layout).setVisibility(slots == null ? View.VISIBLE : View.GONE);
                scheduleAdapter.loadData(slots == null ? new ArrayList<com.oz.api.data.Slot>() : slots.getSlots());
                contentView.findViewById(R.id.list_empty).setVisibility(slots != null && slots.getSlots().isEmpty() ? View.VISIBLE : View.GONE);
            } else if (slots == null || slots.getSlots().isEmpty()) {
                scrollListener.setEndOfSchedule(dy);
            } else if (dy >= 0) {
                scheduleAdapter.updateNextData(slots);
            } else {
                scheduleAdapter.updatePrevData(slots);
            }
        }
    }
}
