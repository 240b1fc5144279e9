/*
 * Binds channels to deck rows that show brand colour, name, first genre, subscription state or
 * recurring price, and logo, and opens a channel's page on tap when online. getView reuses rows,
 * so the click listener is set once per inflated row and reads the row position from the deck's
 * tag, which every bind rewrites. Opening a page stores the channel in OZDataSingleton2 and also
 * passes it to OZChannelActivity as the CHANNEL extra.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the portal's club list, one channel deck each; a tap opens that channel's page.
 */
public class OZPortalChannelListAdapter extends BaseAdapter {
    private static final String TAG = OZPortalChannelListAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * Backing list for getCount and getItem; initData replaces its contents and updateData appends
     * to them.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    public OZPortalChannelListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.sidebar_channel_deck, parent, false);
            // Attached only when a row is inflated; recycled rows keep this listener and rely on
            // the tag set below.
            view.findViewById(R.id.channel_deck).setOnClickListener(new OZChannelPageOnClickListener());
        }
        Channel channel = getItem(position);
        // Rewritten on every bind, so a recycled row's listener opens the channel shown now, not
        // the one the row first held.
        view.findViewById(R.id.channel_deck).setTag(position);
        // The colour comes from the channel's brand colour string, converted by
        // OZUtils.colorStringToColor.
        view.findViewById(R.id.channel_deck_logo_box).setBackgroundColor(OZUtils.colorStringToColor(channel.getBrandColor()));
        ((TextView) view.findViewById(R.id.channel_deck_title)).setText(channel.getName());
        ((TextView) view.findViewById(R.id.channel_deck_subtitle)).setText(channel.getGenres().isEmpty() ? "" : channel.getGenres().get(0));
        ((TextView) view.findViewById(R.id.channel_deck_price)).setText(channel.getUserInfo().isPurchased()
                ? activity.getString(R.string.channel_subscribed)
                : OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()));
        // The logo is loaded only when a URL is present, through the address returned by
        // OZCloudinaryUtil.transform.
        String logo = channel.getIconUrl();
        if (logo != null && !logo.isEmpty()) {
            Picasso.with(activity).load(OZCloudinaryUtil.transform(logo, "w_128")).into((ImageView) view.findViewById(R.id.channel_deck_logo));
        }
        return view;
    }

    public void initData(ArrayList<Channel> data) {
        channels.clear();
        channels.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the channels already held; unlike initData it does not call
     * notifyDataSetChanged, so the new rows appear once something notifies the list.
     */
    public void updateData(ArrayList<Channel> data) {
        channels.addAll(data);
    }

    private class OZChannelPageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When offline, nothing opens and only a short toast is shown.
            if (OZNetworkMonitor.isConnected(activity)) {
                // The tag is the boxed position set in getView, so it indexes the channel the row
                // currently shows.
                Channel channel = getItem((Integer) view.getTag());
                OZDataSingleton2.getInstance().setChannel(channel);
                Intent intent = new Intent(activity, OZChannelActivity.class);
                intent.putExtra("CHANNEL", channel);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
