/*
 * Shows a list of notifications as cards in a RecyclerView, backed by the adapter's own list,
 * which the owner fills through initData, addItem, updateData, addItems or remove.
 * onCreateViewHolder inflates a card, and ActivityViewHolder loads fonts and attaches the
 * description click listener. onBindViewHolder writes the row position as a tag on the card's
 * views, then fills in the text, the actor or icon image, the time and the moment thumbnail. The
 * click listener reads that tag back to find the notification and open the comment screen for its
 * moment, so the tags must follow list positions after every change.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.oz.api.data.Moment;
import com.oz.api.data.Notification;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.picasso.CircleTransform;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OZActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matches a '#' followed by at least two word characters, because each of the two groups needs
     * one or more. In "go #team!" it matches "#team", while a lone "#a" gives no match.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?!\\w+)#(\\w+)([A-Za-z0-9&%?]+)");
    
    /**
     * getItemViewType returns TYPE_ITEM for every position, so onCreateViewHolder always builds an
     * ActivityViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
        
    /**
     * Replaced with an AQuery over the parent each time onCreateViewHolder runs; onBindViewHolder
     * always hands it an explicit view through id(view).
     */
    private AQuery aQuery;
        
    private ArrayList<Notification> notifications = new ArrayList<>();
    private int totalNumberOfNotifications;

    private Context context;
    
    /**
     * The holder is an inner class so its constructor can read the adapter's context; the
     * typefaces are created from assets once per holder, not on every bind.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        public View activityBox;
        public View activityDescriptionBox;
        public TextView activityText;
        public ImageView activityUserImage;
        public TextView activityTime;
        public ImageView activityMomentImage;

        public ActivityViewHolder(View itemView) {
            super(itemView);
          
            final Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
            final Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
            
            activityBox = itemView.findViewById(R.id.activity_box);
            
            activityDescriptionBox = itemView.findViewById(R.id.activity_description_box);            
            // There is one listener per holder, and it does not capture a position: it looks up
            // its notification from the tag that each bind writes on this box.
            activityDescriptionBox.setOnClickListener(new OZActivityOnClickListener());
            
            activityUserImage = (ImageView) itemView.findViewById(R.id.activity_user_image);
            activityMomentImage = (ImageView) itemView.findViewById(R.id.activity_moment_image);
            
            activityText = (TextView) itemView.findViewById(R.id.activity_text);
            activityText.setTypeface(fontRegularCondensed);
        
            activityTime = (TextView) itemView.findViewById(R.id.activity_time);
            activityTime.setTypeface(fontRegular);
        }
    }            
 
    public OZActivityAdapter(Context context) {
        this.context = context;
        aQuery = new AQuery(context);
        notifications = new ArrayList<>();
    }
                             
    /**
     * Returns a {start, end} pair for each match in body, in order of appearance, with end
     * exclusive as Matcher.end gives it. For "go #team!" the result is the single span {3, 8}; an
     * empty body gives an empty list.
     */
    public static ArrayList<int[]> extractHashtags(String body) {
        ArrayList<int[]> spans = new ArrayList<int[]>();
        Matcher matcher = TAG_PATTERN.matcher(body);
        while (matcher.find())
            spans.add(new int[] { matcher.start(), matcher.end() });
        return spans;
    }

    @Override
        public int getItemCount() {
            return notifications.size();
        }

    @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

    @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            aQuery = new AQuery(parent);
            
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_card, parent, false);
            return new ActivityViewHolder(view);
        }

    @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Notification notification;
        User user;
        String momentImageUrl;
        String userImageUrl;
        
        ActivityViewHolder holder = (ActivityViewHolder) viewHolder;
                
        notification = getItem(position);
        
        // The tags are rewritten on every bind, so recycled holders carry their current position;
        // the click listeners map a view back to its notification through them.
        holder.activityBox.setTag(position);
        holder.activityDescriptionBox.setTag(position);
        holder.activityUserImage.setTag(position);
        holder.activityMomentImage.setTag(position);
        
        OZUtils.setMarkdownText(context, holder.activityText, notification.getTextMarkdown(), notification.getText());
        user = notification.getFirstActor();
        
        if (user != null) {
            // An empty or literal "null" avatar URL falls back to the bundled user_missing
            // drawable, resized to 120x120 and cropped round. Any other URL goes through
            // OZCloudinaryUtil.transform with "w_120" and is also drawn round.
            if (user.getAvatarUrl().equals("") || user.getAvatarUrl().equals("null") || user.getAvatarUrl().isEmpty()) {
                RequestCreator reqUserImage = Picasso.with(context).load(R.drawable.user_missing);
                reqUserImage.resize(120, 120);
                reqUserImage.transform(new CircleTransform());
                reqUserImage.into(holder.activityUserImage, null);
            } else {
                userImageUrl = user.getAvatarUrl();
                userImageUrl = OZCloudinaryUtil.transform(userImageUrl, "w_120");
                RequestCreator reqUserImage = Picasso.with(context).load(userImageUrl);
                reqUserImage.transform(new CircleTransform());
                reqUserImage.into(holder.activityUserImage, null);
            }
        } else {            
            // With no actor, any pending Picasso load into this recycled ImageView is cancelled
            // and the image is cleared, so an earlier row's avatar cannot arrive late. Only
            // "general-notification" entries with a non-empty icon URL then get a picture.
            Picasso.with(context).cancelRequest(holder.activityUserImage);
            holder.activityUserImage.setImageDrawable(null);
            if (notification.getType().equals("general-notification")) {
                if ((notification.getIconUrl() != null) && (!notification.getIconUrl().isEmpty())) {
                    userImageUrl = notification.getIconUrl();
                    userImageUrl = OZCloudinaryUtil.transform(userImageUrl, "w_120");
                    RequestCreator reqUserImage = Picasso.with(context).load(userImageUrl);
                    reqUserImage.resize(120, 120);
                    reqUserImage.transform(new CircleTransform());
                    reqUserImage.into(holder.activityUserImage, null);
                }
            }
        }

        if (notification.getTime() != null) {
            aQuery.id(holder.activityTime).tag(Integer.valueOf(position)).text(OZUtils.decideTime(notification.getTime()));
        }
         
        Moment moment = notification.getMoment();
        // The thumbnail is shown with the moment's landscape preview, or set to GONE when there is
        // no moment, so a recycled card never keeps an old picture visible.
        if (moment != null) {
            momentImageUrl = moment.getPreviewImageUrlLandscape();
            momentImageUrl = OZCloudinaryUtil.transform(momentImageUrl, "w_120");
            aQuery.id(holder.activityMomentImage).tag(Integer.valueOf(position)).visibility(View.VISIBLE).image(momentImageUrl);
        } else {
            aQuery.id(holder.activityMomentImage).tag(Integer.valueOf(position)).visibility(View.GONE);
        }
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    public int getCount() {
        return notifications.size();
    }
  
    /**
     * Replaces the contents in place by copying the elements into the adapter's own list, then
     * redraws every row; data must not be null.
     */
    public void initData(ArrayList<Notification> data) {
        this.notifications.clear();
        this.notifications.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Inserting at index getCount() appends, so notifyItemInserted animates only that row; with 5
     * items, the new one lands at position 5.
     */
    public void addItem(Notification item) {
        int position = getCount();
        notifications.add(position, item);
        notifyItemInserted(position);
    }

    public void updateData(ArrayList<Notification> data) {
        notifications.addAll(data);
        notifyDataSetChanged();
    }
  
    /**
     * atPosition must be in 0..size, and 0 prepends. The full redraw also rewrites the position
     * tags of every row that shifted.
     */
    public void addItems (ArrayList<Notification> data, int atPosition) {
        notifications.addAll(atPosition, data);
        notifyDataSetChanged();
    }

    /**
     * Removes by index through the int overload, announces that removal and rebinds the rows
     * below it, whose click tags hold their positions.
     */
    public void remove(int i) {
        notifications.remove(i);
        notifyItemRemoved(i);
        // With 6 items, removing index 2 leaves 5 items, and the rows at positions 2 to 4 (3 rows)
        // are rebound.
        notifyItemRangeChanged(i, notifications.size() - i);
    }

    /**
     * Opens OZCommentActivity for the tapped notification's moment. It passes the moment, its
     * channel, its creation time formatted by decideTime, SCROLL_TO_BOTTOM set to true and
     * CLUB_PAGE_CONTEXT set to false.
     */
    private class OZActivityOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Notification notification = getItem((Integer) view.getTag());
            // General notifications do not open a page.
            if (notification.getType().equals(context.getString(R.string.general_notification))) {
                return;
            }
            
            // Access the post and pass the channel to the comment page.
            Moment post = notification.getMoment();
            // post is dereferenced at once, so every notification that is not general must carry a
            // moment.
            Intent intent = new Intent(context, OZCommentActivity.class);
            intent.putExtra("SOCIAL_OBJECT", post);
            intent.putExtra("CHANNEL", post.getChannel());
            intent.putExtra("MOMENT_TIME", OZUtils.decideTime(post.getCreatedAt()));
            intent.putExtra("SCROLL_TO_BOTTOM", true);
            intent.putExtra("CLUB_PAGE_CONTEXT", false);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same position-tag lookup and general-notification check as the comment listener,
     * but opens OZProfileActivity with the first actor under "USER".
     */
    private class OZProfileOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Notification notification = getItem((Integer) view.getTag());
            // General notifications do not open a page.
            if (notification.getType().equals(context.getString(R.string.general_notification))) {
                return;
            }
            
            Intent intent = new Intent(context, OZProfileActivity.class);
            intent.putExtra("USER", notification.getFirstActor());
            context.startActivity(intent);
        }
    }
}
