/*
 * A BaseAdapter that shows a fixed set of genre filters, each with a label and an icon, and
 * highlights the selected one. The list is built once in the constructor. selectFilterAt records
 * the chosen filter in OZDataStore and remembers its position, and getView compares each row
 * against that position to choose its background.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.util.OZFilter;

import java.util.ArrayList;

public class OZFilterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OZFilter> filters;
    private OZFilter selectedFilter;
    /**
     * Starts at 0, the "all" entry, so that row is highlighted until selectFilterAt is called.
     */
    private int selectedPosition = 0;

    public OZFilterAdapter(Context context) {
        this.context = context;
        selectedFilter = new OZFilter();
        filters = generateFilters();
    }

    /**
     * The order of this list fixes each filter's position. The first entry takes its name and key
     * from string resources; the other eight have fixed genre labels, lowercase keys and their own
     * icons.
     */
    private ArrayList<OZFilter> generateFilters() {
        ArrayList<OZFilter> newFilters = new ArrayList<>();
        newFilters.add(new OZFilter(this.context.getString(R.string.filter_all_name), this.context.getString(R.string.filter_all), R.drawable.ic_genre_all));
        newFilters.add(new OZFilter("Action", "action", R.drawable.ic_genre_action));
        newFilters.add(new OZFilter("Comedy", "comedy", R.drawable.ic_genre_comedy));
        newFilters.add(new OZFilter("Romance", "romance", R.drawable.ic_genre_romance));
        newFilters.add(new OZFilter("Drama", "drama", R.drawable.ic_genre_drama));
        newFilters.add(new OZFilter("Sci-fi", "sci_fi", R.drawable.ic_genre_scifi));
        newFilters.add(new OZFilter("Horror", "horror", R.drawable.ic_genre_horror));
        newFilters.add(new OZFilter("Adventure", "adventure", R.drawable.ic_genre_adventure));
        newFilters.add(new OZFilter("Children", "children", R.drawable.ic_genre_children));

        return newFilters;
    }

    /**
     * Returns the width of the default display in pixels, read through WindowManager display
     * metrics.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return this.filters.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OZFilter filter = filters.get(position);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated without a parent. A recycled view skips inflation but is still fully
            // rebound below, including its background.
            convertView = inflater.inflate(R.layout.filter_single, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.filter_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.filter_image);
        text.setText(filter.getName());
        imageView.setImageResource(filter.getThumbId());

        // Both branches set the background, so a recycled row never keeps an old highlight.
        if (position == this.selectedPosition) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.filter_item_selected));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Stores the filter globally and moves the highlight index. It does not refresh any rows, so
     * callers must call notifyDataSetChanged for the new highlight to appear. An out-of-range
     * position throws before either change is made.
     */
    public void selectFilterAt(int position) {
        OZDataStore.setCurrentFilter(filters.get(position));
        this.selectedPosition = position;
    }
}
