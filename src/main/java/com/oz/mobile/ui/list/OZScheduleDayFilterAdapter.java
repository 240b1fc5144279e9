/*
 * Shows a horizontal strip of schedule days and keeps one day marked as selected; each day is a
 * date string in yyyy-MM-dd form. Binding turns each date into a weekday title and a subtitle,
 * which is either the localized "today" string or the day and month. Each cell is then painted
 * selected or unselected by comparing its position with currentPosition. A tap on a cell restyles
 * the tapped cell and the previously selected cell directly, then reports the index to the owning
 * OZChannelScheduleListView. Outside callers move the selection through updateSelectedDay(int),
 * which needs setLayoutManager to have been called first.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.mobile.ui.components.OZHorizontalLinearLayoutManager;
import com.oz.mobile.util.OZUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;

public class OZScheduleDayFilterAdapter extends RecyclerView.Adapter<OZScheduleDayFilterAdapter.OZScheduleFilterViewHolder> {
    /**
     * Stays null until setLayoutManager; selection changes read it to look up cells, so it must be
     * set before a day is tapped or updateSelectedDay(int) is called.
     */
    private OZHorizontalLinearLayoutManager layoutManager;
    /**
     * Index of the selected day, starting at 0; onBindViewHolder paints the cell at this index as
     * selected.
     */
    private int currentPosition;
    /**
     * View last painted as selected, kept so the next change can unpaint it without a lookup; null
     * means it is found again through the layout manager by currentPosition.
     */
    private View currentScheduleDay;
    private Context context;
    private int channelColor;
    private ArrayList<String> scheduleDaysList = new ArrayList<>();
    private OZChannelScheduleListView parentFragment;

    public OZScheduleDayFilterAdapter(Context context, int channelColor, OZChannelScheduleListView channelScheduleListView) {
        this.context = context;
        this.channelColor = channelColor;
        parentFragment = channelScheduleListView;
    }

    private String getItem(int position) {
        return scheduleDaysList.get(position);
    }

    /**
     * Tints the cell's box and header with color, sets both labels to txtColor and shows or hides
     * the header; a null view, as for a day that is off screen, is skipped without error.
     */
    private void setScheduleDayStyle(View selectedScheduleDay, int color, int txtColor, int visibility) {
        if (selectedScheduleDay != null) {
            TextView title = (TextView) selectedScheduleDay.findViewById(R.id.schedule_day_title);
            TextView subtitle = (TextView) selectedScheduleDay.findViewById(R.id.schedule_day_subtitle);
            selectedScheduleDay.findViewById(R.id.schedule_day_box).setBackgroundColor(color);
            selectedScheduleDay.findViewById(R.id.schedule_day_header).getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            selectedScheduleDay.findViewById(R.id.schedule_day_header).setVisibility(visibility);
            title.setTextColor(txtColor);
            subtitle.setTextColor(txtColor);
        }
    }

    /**
     * Restyles only when the position changes: the new view gets the channel color and a visible
     * header, and the previous view gets the default colors. currentPosition is stored either way,
     * so a day whose view was off screen is still painted correctly when it is next bound.
     */
    private void updateSelectedDay(View selectedScheduleDay, int position) {
        if (currentPosition != position) {
            if (currentScheduleDay == null) {
                // The old view is fetched by the previous position; it is null if that day is not
                // attached, and then only the new cell is restyled.
                currentScheduleDay = layoutManager.findViewByPosition(currentPosition);
            }
            setScheduleDayStyle(selectedScheduleDay, channelColor, ContextCompat.getColor(context, R.color.schedule_day_text_selected), View.VISIBLE);
            setScheduleDayStyle(currentScheduleDay, ContextCompat.getColor(context, R.color.schedule_day_background), ContextCompat.getColor(context, R.color.schedule_day_text), View.INVISIBLE);
            currentScheduleDay = selectedScheduleDay;
        }
        currentPosition = position;
    }

    /**
     * setLayoutManager must have been called before this. A day outside the visible range gives
     * null.
     */
    public View findViewByPosition(int position) {
        // The child index is the offset from the first visible item; for example, first visible 3
        // and position 5 give child 2.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (position < first || position > last) {
            return null;
        } else {
            return layoutManager.getChildAt(position - first);
        }
    }

    public int getCount() {
        return scheduleDaysList.size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemCount() {
        return scheduleDaysList.size();
    }

    /**
     * A null list leaves the current days untouched. The days are copied into the adapter's own
     * list, and no change notification is sent here, so a redraw has to be requested by the
     * caller.
     */
    public void loadData(ArrayList<String> scheduleDays) {
        if (scheduleDays != null) {
            scheduleDaysList.clear();
            scheduleDaysList.addAll(scheduleDays);
        }
    }

    /**
     * Drops the cached selected view, so the next selection change locates the old cell through
     * the layout manager.
     */
    public void resetSelectedDay() {
        this.currentScheduleDay = null;
    }

    /**
     * Changes the index without restyling any visible cell; the new selection shows only as cells
     * are rebound.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setLayoutManager(OZHorizontalLinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onBindViewHolder(OZScheduleFilterViewHolder holder, int position) {
        // The position is stored on the cell so its click listener knows which day was tapped.
        holder.scheduleDay.setTag(position);
        String item = getItem(position);
        // Joda throws IllegalArgumentException if the string is not in yyyy-MM-dd form.
        DateTime itemDateTime = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(item);
        String itemSubTitle = OZUtils.isToday(itemDateTime) ? context.getResources().getString(R.string.schedule_today) : org.joda.time.format.DateTimeFormat.forPattern("dd/MM").print(itemDateTime);
        // A null locale makes Joda use the default locale for the weekday name.
        String dayTxt = itemDateTime.dayOfWeek().getAsText(null);
        holder.scheduleDayTitle.setText(dayTxt);
        holder.scheduleDaySubtitle.setText(itemSubTitle);

        // Both branches are needed because recycled cells keep the styling of the day they showed
        // before.
        if (currentPosition == position) {
            int textColor = ContextCompat.getColor(context, R.color.schedule_day_text_selected);
            setScheduleDayStyle(holder.scheduleDay, channelColor, textColor, View.VISIBLE);
        } else {
            int color = ContextCompat.getColor(context, R.color.schedule_day_background);
            int textColor = ContextCompat.getColor(context, R.color.schedule_day_text);
            setScheduleDayStyle(holder.scheduleDay, color, textColor, View.INVISIBLE);
        }
    }

    @Override
    public OZScheduleFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OZScheduleFilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_day, viewGroup, false));
    }

    /**
     * Finds the cell only among visible items, so for an off-screen day only the old cell is
     * restyled and the new one gets its style when it is bound.
     */
    public void updateSelectedDay(int position) {
        View selectedScheduleDay = findViewByPosition(position);
        updateSelectedDay(selectedScheduleDay, position);
    }

    /**
     * Inner rather than static, so its click listener can reach the adapter's selection state and
     * parentFragment.
     */
    public class OZScheduleFilterViewHolder extends RecyclerView.ViewHolder {
        public View scheduleDay;
        public TextView scheduleDayTitle;
        public TextView scheduleDaySubtitle;

        public OZScheduleFilterViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            // Each holder loads both typefaces from the asset paths named in string resources.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
            Typeface semi_bold_condensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

            scheduleDay = view.findViewById(R.id.schedule_day_root_layout);
            scheduleDay.setOnClickListener(new OZScheduleDayOnClickListener());

            //set schedule day width dynamically
            int dividerSize = (int) context.getResources().getDimension(R.dimen.schedule_list_item_divider);
            Point displaySize = OZUtils.getDisplaySize(view.getContext());
            // Cells are sized so that five days plus five dividers fill the display width; for
            // example, width 1080 and divider 4 give (1080 - 20) / 5 = 212 pixels per cell.
            int dates = 5;
            int totalDividersSize = dividerSize * dates;
            int scheduleDaysTotalWidth = displaySize.x - totalDividersSize;
            scheduleDay.getLayoutParams().width = scheduleDaysTotalWidth / dates;

            //set schedule days titles
            scheduleDayTitle = (TextView) view.findViewById(R.id.schedule_day_title);
            scheduleDayTitle.setTypeface(semi_bold_condensed);
            scheduleDaySubtitle = (TextView) view.findViewById(R.id.schedule_day_subtitle);
            scheduleDaySubtitle.setTypeface(regular);
        }

        private class OZScheduleDayOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Restyles the tapped cell first, then passes the chosen day index to the parent.
                int index = (int) view.getTag();
                updateSelectedDay(view, index);
                parentFragment.selectScheduleDay(index);
            }
        }
    }
}
