/*
 * A RecyclerView adapter that keeps a flat list of OZObject2 items and passes view-type lookup,
 * view-holder creation and binding to an OZAdapterDelegatesManager, which subclasses fill with
 * delegates. Data comes in through initData, which replaces the list, or through updateData,
 * addItem and addItems, which append or insert; each is followed by a RecyclerView change
 * notification. updateData also takes the moment delegate from the manager. The moment playback
 * methods forward to that delegate only after this has happened and only while the list is
 * non-empty. Lookups by slot id or post id scan FeedObject items, so like, comment and now-playing
 * updates can change the found object in place and then redraw the list.
 */
package com.oz.mobile.ui.list.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.api.data.Slot;
import com.oz.mobile.ui.list.adapters.delegates.OZAdapterDelegatesManager;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZDelegationAdapter<T> extends RecyclerView.Adapter {

    private static final String TAG = "OZDelegationAdapter";

    /**
     * Holds the delegates that subclasses register; every view-type, create and bind call is
     * forwarded to it together with items.
     */
    protected OZAdapterDelegatesManager<T> delegatesManager = new OZAdapterDelegatesManager<>();
    protected ArrayList<OZObject2> items = new ArrayList<>();
    /**
     * Null until updateData first runs; it is then filled from the manager's delegate 1, which
     * both feed subclasses construct as the OZMomentAdapterDelegate.
     */
    protected OZMomentAdapterDelegate momentDelegate;

    /**
     * Guards every moment playback call. It is false before the first updateData and while the
     * list is empty, so those calls do nothing then. It does not check whether any item actually
     * is a moment.
     */
    private boolean adapterContainsMoments() {
        return momentDelegate != null && items.size() > 0;
    }

    public OZDelegationAdapter() {
        super();
    }

    public void addItem(OZObject2 item) {
        // Inserts at the current size, so a five-item list gets the new item at position 5 and
        // only that new last row is notified.
        int position = getItemCount();
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void addItems(int index, ArrayList<OZObject2> newItems) {
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, newItems.size());
    }

    /**
     * Negative or too-large positions return null instead of throwing.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position);
        else
            return null;
    }

    public FeedObject getItemBySlotId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FeedObject) {
                FeedObject object = ((FeedObject) items.get(i));

                // A feed object may carry its slot directly or only on its first nested item; the
                // nested slot is used when the top-level one is null.
                Slot slot = object.getSlot();
                if (slot == null) {
                    slot = object.getItems().get(0).getSlot();
                }

                if (slot != null && slot.getId().equals(id)) {
                    return object;
                }
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    public Moment getMoment(Object object) {
        if (adapterContainsMoments()) {
            return momentDelegate.getMoment(object);
        }

        return null;
    }

    public OZSocialObject getSocialObjectById(String postId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FeedObject) {
                FeedObject object = ((FeedObject) items.get(i));

                // Only "new-moment" and "new-post" feed objects are searched, each with the same
                // top-level-then-first-nested fallback. Other types are skipped, and the first id
                // match wins.
                if (object.getType().equals("new-moment")) {
                    Moment moment = ((FeedObject) items.get(i)).getMoment();

                    if (moment == null) {
                        moment = ((FeedObject) items.get(i)).getItems().get(0).getMoment();
                    }

                    if (moment != null && moment.getId().equals(postId)) {
                        return moment;
                    }
                } else if (object.getType().equals("new-post")) {
                    Post post = ((FeedObject) items.get(i)).getPost();

                    if (post == null) {
                        post = ((FeedObject) items.get(i)).getItems().get(0).getPost();
                    }

                    if (post != null && post.getId().equals(postId)) {
                        return post;
                    }
                }
            }
        }

        return null;
    }

    public void initData(ArrayList<? extends OZObject2> data) {
        initData(data, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.onBindViewHolder(items, position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    public void playInitialMoment() {
        if (adapterContainsMoments()) {
            momentDelegate.playInitialMoment();
        }
    }

    public void playMoments(ArrayList<Integer> positions) {
        if (adapterContainsMoments()) {
            momentDelegate.playMoments(positions);
        }
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restartLastMoment() {
        if (adapterContainsMoments()) {
            momentDelegate.restartLastMoment();
        }
    }

    public void stopCurrentMoment(boolean shouldStop, boolean shouldReset) {
        if (adapterContainsMoments()) {
            momentDelegate.stopCurrentMoment(shouldStop, shouldReset);
        }
    }

    public void updateCommentCount(int commentCount, String postId) {
        OZSocialObject socialObject = getSocialObjectById(postId);

        if (socialObject != null) {
            // The object is changed in place inside items, so a full refresh is enough to show the
            // new count.
            socialObject.getMeta().setNumberOfComments(commentCount);
            notifyDataSetChanged();
        }
    }

    public void updateData(ArrayList<? extends OZObject2> newData, boolean shouldAutoplay) {
        // Appends rather than replaces; initData clears items first when a reset is wanted.
        items.addAll(newData);
        notifyDataSetChanged();
        // Read again on every call, so the field stays null only if updateData has never run.
        momentDelegate = (OZMomentAdapterDelegate) delegatesManager.getDelegate(1);
        // Autoplay starts only when it was requested and the list is non-empty.
        if (adapterContainsMoments() && shouldAutoplay) {
            momentDelegate.startInitialMomentIfApplicable();
        }
    }

    public void updateLikeCount(String postId, boolean isLiked, int likeCount) {
        OZSocialObject socialObject = getSocialObjectById(postId);

        if (socialObject != null) {
            socialObject.getMeta().setNumberOfLikes(likeCount);
            socialObject.getUserInfo().setLiked(isLiked);
            notifyDataSetChanged();
        }
    }

    /**
     * The new slot is set on the first nested item of the matching feed object, not on the object
     * itself. No-op when no item holds the old slot.
     */
    public void updateNowPlayingSlot(Slot oldSlot, Slot newSlot) {
        FeedObject object = getItemBySlotId(oldSlot.getId());
        if (object != null) {
            object.getItems().get(0).setSlot(newSlot);
            notifyDataSetChanged();
        }
    }

    /**
     * Does the same insertion as the other addItems overload, with the arguments in the opposite
     * order, and also asks position 1 to rebind.
     */
    public void addItems(ArrayList<? extends OZObject2> newItems, int index) {
        items.addAll(index, newItems);

        notifyItemRangeInserted(index, newItems.size());
        notifyItemChanged(1);
    }

    public void initData(ArrayList<? extends OZObject2> data, boolean shouldSkipAutoPlay) {
        items.clear();
        // Unknown card types are removed only when the first element is a FeedObject; an empty
        // list or a list of other types is passed on unchanged. The skip flag is inverted to
        // become updateData's shouldAutoplay.
        if (data.size() > 0 && data.get(0) instanceof FeedObject) {
            updateData(OZUtils.removeUnknownCardTypes(data), !shouldSkipAutoPlay);
        } else {
            updateData(data, !shouldSkipAutoPlay);
        }
    }
}
