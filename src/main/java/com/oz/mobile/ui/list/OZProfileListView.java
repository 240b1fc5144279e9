/*
 * Shows one user's profile: a header with name, username and avatar, and below it the user's
 * moments in an OZListView. The user comes from the fragment arguments, or else from the signed-in
 * user in OZDataSingleton2. The header is drawn when the view is created and again on
 * OZUserUpdatedEvent. The moments are fetched on resume while the list is empty, and the first one
 * plays once they are shown.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moments;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.event.OZUserUpdatedEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.list.adapters.OZMomentListAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.picasso.CircleTransform;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A user's profile page: avatar, name and username above the moments the user created, which can
 * be played, liked, commented on and shared. Without a user it shows the signed-in user.
 */
public class OZProfileListView extends OZBaseFragment {
    private static final String TAG = OZProfileListView.class.getSimpleName();

    private View headerView;
    private OZListView listView;
    private OZMomentListAdapter momentListAdapter;
    private OZProfileMomentsTask momentsTask;

    public OZProfileListView() {
    }

    /**
     * The user goes into the arguments under "USER", so the framework restores it when the
     * fragment is recreated.
     */
    public OZProfileListView(User user) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("USER", user);
        setArguments(arguments);
    }

    /**
     * The user given to the constructor, else the signed-in user.
     */
    private User getUser() {
        // If there are no arguments or no "USER" entry, the current signed-in user is read, so the
        // page follows that user.
        if (getArguments() != null && getArguments().getParcelable("USER") != null) {
            return getArguments().getParcelable("USER");
        }
        return OZDataSingleton2.getInstance().getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.profile_list, container, false);
        listView = (OZListView) contentView.findViewById(android.R.id.list);
        listView.initNavigation(getActivity());
        // The header is inflated against listView for its layout params but not attached, then
        // added as a header that cannot be selected.
        headerView = inflater.inflate(R.layout.profile_header, listView, false);
        listView.addHeaderView(headerView, null, false);
        momentListAdapter = new OZMomentListAdapter(getActivity(), listView, null, this);
        listView.setAdapter(momentListAdapter);
        // Fills the header before any moments are loaded.
        showUser();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads while the adapter is empty; otherwise it only redraws the rows already there.
        if (momentListAdapter.getCount() == 0) {
            startMomentsTask();
        } else {
            momentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        momentListAdapter.stopCurrentMoment(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUserUpdatedEvent event) {
        // Re-reads the user and redraws the header. When the user came from the arguments, the
        // same stored user is drawn again.
        showUser();
    }

    private void showUser() {
        User user = getUser();
        // Without a user the header keeps its layout defaults.
        if (user == null) {
            return;
        }
        ((TextView) headerView.findViewById(R.id.profile_name)).setText(user.getFirstName() + " " + user.getLastName());
        ((TextView) headerView.findViewById(R.id.profile_username)).setText("@" + user.getUsername());
        // The avatar is skipped when the URL is null, empty or the literal string "null"; the
        // image view then keeps what it had.
        if (user.getAvatarUrl() != null && !user.getAvatarUrl().isEmpty() && !user.getAvatarUrl().equals("null")) {
            // The URL is passed through OZCloudinaryUtil.transform with "w_200", and the image
            // through CircleTransform, before it goes into the avatar view.
            Picasso.with(getActivity()).load(OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_200"))
                    .transform(new CircleTransform())
                    .into((ImageView) headerView.findViewById(R.id.profile_avatar));
        }
    }

    private void startMomentsTask() {
        User user = getUser();
        // Without a user nothing is fetched; the adapter stays empty, so each resume tries again.
        if (user == null) {
            return;
        }
        if (momentsTask != null) {
            momentsTask.cancel(true);
        }
        momentsTask = new OZProfileMomentsTask();
        momentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId());
    }

    private class OZProfileMomentsTask extends AsyncTask<String, Void, Moments> {

        @Override
        protected Moments doInBackground(String... userIds) {
            return OZAPI2.getUserMoments(userIds[0]);
        }

        @Override
        protected void onPostExecute(Moments moments) {
            if (getActivity() == null) {
                return;
            }
            // A null response, a null moments list and an empty list all count as empty, so a
            // failed request and a user with no moments look the same.
            boolean empty = moments == null || moments.getMoments() == null || moments.getMoments().isEmpty();
            // The empty view lives inside the header, so it stays at the top of the list.
            headerView.findViewById(R.id.list_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
            if (!empty) {
                momentListAdapter.initData(moments.getMoments(), false);
                momentListAdapter.notifyDataSetChanged();
                // playInitialMoment is posted to the list view, so it runs after this callback
                // rather than inside it.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        momentListAdapter.playInitialMoment();
                    }
                });
            }
        }
    }
}
