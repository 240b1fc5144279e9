/*
 * Looks up the views of one feed card once, when the holder is built, so binders can set fields
 * without searching the layout each time. OZVideoAdapter calls reset first on each bind: it hides
 * the optional parts and stores the row position in the tags of the clickable views. Click
 * listeners such as OZVideoAdapter's play listener then read that tag to find their item.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;

/**
 * The views of one feed card (R.layout.feed_card), shared by the feed delegates; each shows only
 * the parts its item has.
 */
public class OZFeedCardViewHolder extends RecyclerView.ViewHolder {
    public View separator;
    public TextView headerTitle;
    public TextView headerTime;
    public View box;
    public ImageView previewImage;
    public View playButton;
    public View geoBlockedLock;
    public TextView title;
    public TextView subtitle;
    public TextView text;
    public View footer;
    public TextView userName;
    public View commentBox;
    public TextView commentText;
    public TextView likeText;

    /**
     * Each field is looked up by id in the inflated card; a layout that lacks one of these ids
     * leaves that field null.
     */
    public OZFeedCardViewHolder(View view) {
        super(view);
        separator = view.findViewById(R.id.card_item_divider);
        headerTitle = (TextView) view.findViewById(R.id.card_header_title);
        headerTime = (TextView) view.findViewById(R.id.card_header_time);
        box = view.findViewById(R.id.card_box);
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
        playButton = view.findViewById(R.id.play_button);
        geoBlockedLock = view.findViewById(R.id.geo_blocked_lock);
        title = (TextView) view.findViewById(R.id.card_title);
        subtitle = (TextView) view.findViewById(R.id.card_sub_title);
        text = (TextView) view.findViewById(R.id.card_details_text);
        footer = view.findViewById(R.id.card_footer);
        userName = (TextView) view.findViewById(R.id.footer_user_name);
        commentBox = view.findViewById(R.id.comment_box);
        commentText = (TextView) view.findViewById(R.id.comment_text);
        likeText = (TextView) view.findViewById(R.id.like_text);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches item views itself.
     */
    public static OZFeedCardViewHolder inflate(ViewGroup parent) {
        return new OZFeedCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card, parent, false));
    }

    /**
     * Hides the optional parts; the binding delegate shows what its item has.
     */
    public void reset(int position) {
        // The header texts, title, box, user name, comment and like views stay visible; only these
        // seven are hidden.
        View[] optional = {separator, previewImage, playButton, geoBlockedLock, subtitle, text, footer};
        for (View view : optional) {
            view.setVisibility(View.GONE);
        }
        // The tags hold the boxed position, so listeners cast getTag() back to Integer, and a
        // recycled card gets its new position here.
        box.setTag(position);
        playButton.setTag(position);
        commentBox.setTag(position);
        userName.setTag(position);
    }
}
