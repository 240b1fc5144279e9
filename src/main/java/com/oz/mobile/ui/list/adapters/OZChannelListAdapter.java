/*
 * Supplies the rows of a BaseAdapter list of channels; each row shows an icon or poster, a
 * brand-coloured box, the name, the first genre and a price or subscribed label. getView inflates
 * a row only when none is recycled and keeps a ViewHolder in the row's tag. On every call it
 * rewrites the position tag on the deck, which the click listener uses to find the channel. A
 * click posts an OZChannelUpdatedEvent on the app event bus when the network monitor reports a
 * connection, and shows a toast otherwise. initData and updateData change the list without
 * notifying, so callers call notifyDataSetChanged afterwards.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZChannelUpdatedEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZChannelListAdapter extends BaseAdapter {
    private static final String TAG = OZChannelListAdapter.class.getSimpleName();
    
    private Context context;
    /**
     * Rebuilt around each row view in getView, so ids looked up through it resolve inside that
     * row.
     */
    private AQuery aqList;
    /**
     * Set from context when a row is first inflated; the cast requires the adapter to be built
     * with an Activity context.
     */
    private Activity activity;
    private ArrayList<Channel> channels;
    private LayoutInflater inflater;

    /**
     * Loaded once in the constructor and shared by every row, instead of being read from assets on
     * each getView.
     */
    private final Typeface fontRegular;
    private final Typeface fontSemiBoldCondensed;
    private final Typeface fontRegularCondensed;
   
    /**
     * Holds the child views of one row and is stored as the row view's tag, so findViewById runs
     * only when the row is first inflated.
     */
    static class ViewHolder {
        public ArrayList<TextView> tags;
        public RelativeLayout deck;
        public View deckLogoBox;
        public View deckIconBox;
        public ImageView deckIcon;
        public TextView title;
        public TextView subtitle;
        public TextView price;
        public ImageView channelLogo;
    }

    public OZChannelListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        
        channels = new ArrayList<Channel>();
    }

    public void clearData() {
        channels.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() { return channels.size(); }

    /**
     * Scans the list and returns the first channel whose id equals the given one, or null when
     * none does; each channel's id must be non-null because equals is called on it.
     */
    public Channel getItemById(String id) {
        for (Channel channel : channels) {
            if (channel.getId().equals(id)) {
                return channel;
            }
        }
        
        return null;
    }
    
    @Override
    public Channel getItem(int position) { return channels.get(position); }
    
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever items are added or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        
        if (view == null) {
            holder = new ViewHolder();
            holder.tags = new ArrayList<>();
            activity = (Activity) context;
            
            view = inflater.inflate(R.layout.sidebar_channel_deck, null);
 
            holder.deck = (RelativeLayout) view.findViewById(R.id.channel_deck);
            // The listener is attached once per inflated row and reads the deck's tag on each
            // click, so it follows the row through recycling.
            holder.deck.setOnClickListener(new OZChannelPageOnClickListener());
            
            holder.deckLogoBox = view.findViewById(R.id.channel_deck_logo_box);
            holder.deckIconBox = view.findViewById(R.id.channel_deck_icon_box);
            
            holder.deckIcon = (ImageView) view.findViewById(R.id.channel_deck_icon);

            holder.title = (TextView) view.findViewById(R.id.channel_deck_title);
            holder.title.setTypeface(fontSemiBoldCondensed);
            
            holder.subtitle = (TextView) view.findViewById(R.id.channel_deck_subtitle);
            holder.subtitle.setTypeface(fontRegular);
            
            holder.price = (TextView) view.findViewById(R.id.channel_deck_price);
            holder.price.setTypeface(fontRegular);

            holder.channelLogo = (ImageView) view.findViewById(R.id.channel_deck_logo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        final Channel channel = getItem(position);
        aqList = new AQuery(view);
        
        // On "xlarge" screens the icon goes into channel_logo at w_128 and the deck image shows
        // the poster at w_450. On other sizes the deck image shows the icon instead. Both loads
        // enable AQuery's memory and file caches.
        if (OZUtils.getSizeName(context).equals("xlarge")) {
            String logoImageUrl = channel.getIconUrl();
            logoImageUrl = OZCloudinaryUtil.transform(logoImageUrl, "w_128");
            aqList.id(R.id.channel_logo).visibility(View.VISIBLE).image(logoImageUrl, true, true);

            String posterUrl = channel.getPosterUrl();
            posterUrl = OZCloudinaryUtil.transform(posterUrl, "w_450");
            aqList.id(R.id.channel_deck_logo).image(posterUrl, true, true);
        } else {
            String logoImageUrl = channel.getIconUrl();
            logoImageUrl = OZCloudinaryUtil.transform(logoImageUrl, "w_128");
            aqList.id(R.id.channel_deck_logo).image(logoImageUrl, true, true);            
        }
        
        // A missing '#' is added first, so "ff0000" and "#ff0000" both parse. If Color.parseColor
        // rejects the string, or no colour is set, the box is black.
        String brandColor = channel.getBrandColor();
        if (brandColor != null && !brandColor.isEmpty()) {
            try {            
                int colorBrand = Color.parseColor(!brandColor.startsWith("#") ? "#" + brandColor : brandColor);
                aqList.id(holder.deckLogoBox).tag(Integer.valueOf(position)).backgroundColor(colorBrand);
            } catch (Exception e) {
                channel.getSlug();
                channel.getBrandColor();
                aqList.id(holder.deckLogoBox).tag(Integer.valueOf(position)).backgroundColor(context.getResources().getColor(R.color.black));
            }
        } else {
            aqList.id(holder.deckLogoBox).tag(Integer.valueOf(position)).backgroundColor(context.getResources().getColor(R.color.black));
        }
        
        aqList.id(holder.title).tag(Integer.valueOf(position)).visibility(View.VISIBLE).text(channel.getName());        

        // This is the tag OZChannelPageOnClickListener reads; it is rewritten here because a
        // recycled row may now stand for another position.
        aqList.id(holder.deck).tag(Integer.valueOf(position));
                
        // Only the first genre is shown, and the subtitle is hidden when there is none;
        // getGenres() must not return null.
        if (channel.getGenres().size() > 0) {
            aqList.id(holder.subtitle).tag(Integer.valueOf(position)).visibility(View.VISIBLE).text(channel.getGenres().get(0));
        } else {
            aqList.id(holder.subtitle).tag(Integer.valueOf(position)).visibility(View.GONE);
        }

        // Channels that are not purchased show a price formatted from the channel price and its
        // plan's recurring amount, so they need both price and plans set.
        if (channel.getUserInfo().isPurchased()) {
            aqList.id(holder.price).text(R.string.channel_subscribed);
        } else {
            String priceString = OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount());
            aqList.id(holder.price).text(priceString);
        }
        
        channel.getTags();
        
        return view;        
    }

    public void initData(ArrayList<Channel> data) {
        this.channels.clear();
        this.channels.addAll(data);
    }

    public void updateData(ArrayList<Channel> data) {
        channels.addAll(data);
    }

    private class OZChannelPageOnClickListener implements View.OnClickListener {
        public void onClick(View view) {            
            // The position tag is read only when connected; the event carries the Channel object
            // itself.
            if (OZNetworkMonitor.isConnected(context)) {                
                int position = (Integer) view.getTag();
                Channel channel = getItem(position);
                OZChannelUpdatedEvent event = new OZChannelUpdatedEvent(channel);
                OZApp.get().getEventBus().post(event);
            } else {
                String message = context.getString(R.string.no_network_available);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
       }    
    }
}
