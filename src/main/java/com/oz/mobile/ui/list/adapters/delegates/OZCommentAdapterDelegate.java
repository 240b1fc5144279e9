/*
 * Binds comment items in a feed list to comment_card rows, turning hashtags in the message into
 * clickable spans and loading the commenter's circular avatar. The delegation adapter asks
 * isForViewType whether an item is a Comment, then calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to fill it. Binding stores the row position as a tag on the avatar, so the
 * click listener can fetch the comment again through the adapter and pass its user to
 * openProfilePage. The AQuery helper is a shared field that onCreateViewHolder replaces and
 * binding then uses to set the time text.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.oz.api.data.Comment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.picasso.CircleTransform;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OZCommentAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {

    private Context context;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private OZDelegationAdapter listAdapter;
    private AQuery aQuery;
    /**
     * The lookahead cannot fail where a '#' starts a match, since '#' is not a word character; a
     * match is '#' plus at least two more characters, so "#a" alone is not matched while "#ab" is.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?!\\w+)#(\\w+)([A-Za-z0-9&%?]+)");

    // Regex for extracting Hashtags
    public static ArrayList<int[]> extractHashtags(String text) {
        ArrayList<int[]> wordLocations = new ArrayList<>();
        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {
            wordLocations.add(new int[] {matcher.start(), matcher.end()});
        }
        return wordLocations;
    }

    /**
     * Yields null for any item that is not a Comment, so callers must only pass items that
     * isForViewType accepted.
     */
    public Comment getComment(Object item) {
        if (item instanceof Comment) {
            return (Comment) item;
        }
        return null;
    }

    public OZCommentAdapterDelegate(int type, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter) {
        super(type, context, recyclerView, fragment, adapter);
        this.context = context;
        aQuery = new AQuery(context);
        listAdapter = adapter;

    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        return (list.get(position) instanceof Comment);
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, final int position, RecyclerView.ViewHolder holder) {
        // Only CommentViewHolder rows are filled; any other holder is left untouched.
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Comment comment = getComment(getItem(position));

            // Positions are stored as tags because each holder gets one click listener, which must
            // read the row's current position when the tap happens.
            commentHolder.commentBox.setTag(position);
            commentHolder.commentUserImage.setTag(position);

            String message = comment.getMessage();
            ArrayList<int[]> locations = extractHashtags(message);
            SpannableString spannable = new SpannableString(message);
            for (int i = 0; i < locations.size(); i++) {
                int[] locs = locations.get(i);
                int start = locs[0];
                int end = locs[1];
                // Each hashtag range gets its own clickable span, added with no flags.
                spannable.setSpan(new OZClickableSpan(context, null), start, end, 0);
            }

            commentHolder.commentText.setText(spannable);
            // Without LinkMovementMethod the text view would not pass taps on to the clickable
            // spans.
            commentHolder.commentText.setMovementMethod(LinkMovementMethod.getInstance());

            // Set the commenter's name
            String name = "";
            User user = comment.getUser();
            if(user != null) {
                name = user.getFirstName() + " " + user.getLastName();
                // Both an empty URL and the literal text "null" fall back to the missing-user
                // drawable.
                if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null") && !user.getAvatarUrl().isEmpty()) {
                    String image = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_120");

                    RequestCreator request = Picasso.with(context).load(image);
                    request.transform(new CircleTransform());
                    request.into(commentHolder.commentUserImage, null);
                } else {
                    RequestCreator request = Picasso.with(context).load(R.drawable.user_missing);
                    request.transform(new CircleTransform());
                    request.into(commentHolder.commentUserImage, null);
                }
            } else {
                // Cancelling first stops a Picasso load started for whatever row this recycled
                // holder last showed from landing in the image after it is cleared.
                Picasso.with(context).cancelRequest(commentHolder.commentUserImage);
                commentHolder.commentUserImage.setImageDrawable(null);
            }

            // Set the comment time
            if (comment.getCreatedAt() != null)
                aQuery.id(commentHolder.commentTime).tag(Integer.valueOf(position)).text(OZUtils.decideTime(comment.getCreatedAt()));
            else
                aQuery.id(commentHolder.commentTime).tag(Integer.valueOf(position)).text(R.string.just_now);

            commentHolder.commentUserName.setText(name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Replaces the AQuery built from the context in the constructor, so later bindings use one
        // built from the parent view.
        aQuery = new AQuery(parent);

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.comment_card,
                parent, false);

        return new CommentViewHolder(view);
    }

    private class OZProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Unboxes the Integer position set during binding; the comment is looked up in the
            // adapter at click time rather than captured when the holder was made.
            int position = (int) v.getTag();
            Object object = listAdapter.getItem(position);
            Comment comment = getComment(object);

            openProfilePage(comment.getUser());
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public View commentBox;
        public ImageView commentUserImage;
        public TextView commentText;
        public TextView commentUserName;
        public TextView commentTime;

        public CommentViewHolder(View itemView) {
            super(itemView);

            // Both fonts are loaded from assets each time a holder is created, using asset paths
            // held in string resources.
            Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));

            commentBox = itemView.findViewById(R.id.moment_comment_box);

            commentUserImage = (ImageView) itemView.findViewById(R.id.moment_comment_user_image);
            // Only the avatar opens the profile; the comment box is tagged but gets no listener
            // here.
            commentUserImage.setOnClickListener(new OZProfileOnClickListener());

            commentText = (TextView) itemView.findViewById(R.id.moment_comment_text);
            commentText.setTypeface(fontRegularCondensed);

            commentUserName = (TextView) itemView.findViewById(R.id.moment_comment_user_name);
            commentUserName.setTypeface(fontRegular);

            commentTime = (TextView) itemView.findViewById(R.id.moment_comment_time);
            commentTime.setTypeface(fontRegular);
        }
    }
}
