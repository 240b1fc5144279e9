/*
 * A BaseAdapter that lists hashtag strings as tappable decks. Each row shows "#" followed by the
 * tag; a tap opens OZHashtagActivity with that hashtag when the network is connected, and
 * otherwise shows a toast. Rows reuse a ViewHolder stored as the view's tag. On every bind the
 * row's position is written into the deck's tag, so that the one click listener created per row
 * can look up the current hashtag. initData replaces the list and refreshes it, while updateData
 * only appends.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.eon.R;
import com.oz.mobile.ui.OZHashtagActivity;
import com.oz.mobile.util.OZNetworkMonitor;

import java.util.ArrayList;

public class OZHashtagListAdapter extends BaseAdapter {
    private static final String TAG = OZHashtagListAdapter.class.getSimpleName();

    private AQuery aqList;
    private Context context;
    private LayoutInflater inflater;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private ArrayList<String> hashtags;

    /**
     * Caches the row's views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        public RelativeLayout deck;
        public TextView title;
    }

    public OZHashtagListAdapter(Context context) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        fontRegular = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_semi_bold_condensed));
        hashtags = new ArrayList<String>();
    }

    public void clearData() {
        hashtags.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hashtags.size();
    }

    @Override
    public String getItem(int position) {
        return hashtags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.hashtag_deck, null);

            holder.deck = (RelativeLayout) convertView.findViewById(R.id.hashtag_deck);
            // The listener is attached once per inflated row; which hashtag it opens depends on
            // the tag written on each bind.
            holder.deck.setOnClickListener(new OZHashTagOnClickListener());
            holder.title = (TextView) convertView.findViewById(R.id.hashtag_title);
            holder.title.setTypeface(fontSemiBoldCondensed);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String hashtag = getItem(position);

        // A new AQuery is made on every bind. id() selects a view and tag() stores the current
        // position in it, so a recycled deck points to its new row.
        aqList = new AQuery(convertView);
        aqList.id(holder.title);
        aqList.tag(position);
        aqList.visibility(View.VISIBLE);
        aqList.text("#" + hashtag);
        aqList.id(holder.deck);
        aqList.tag(position);

        return convertView;
    }

    public void initData(ArrayList<String> data) {
        hashtags.clear();
        hashtags.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, unlike initData; the list changes on screen only after a later
     * notifyDataSetChanged.
     */
    public void updateData(ArrayList<String> newData) {
        hashtags.addAll(newData);
    }

    private class OZHashTagOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When offline, a tap shows a toast instead of opening the hashtag screen.
            if (OZNetworkMonitor.isConnected(context)) {
                // The tag currently holds the position of the data in the adapter
                String hashtag = getItem((Integer) view.getTag());

                Intent intent = new Intent(context, OZHashtagActivity.class);
                // The hashtag is passed without the "#" prefix, under the "HASHTAG" extra.
                intent.putExtra("HASHTAG", hashtag);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
