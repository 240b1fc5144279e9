// Stand-in for the Cast framework's CastButtonFactory (see CastContext): the stand-in Cast device is
// published to the media router as one route, so route buttons and the menu item show; a tap on one
// opens a chooser that offers the device, and choosing it starts the session through
// SessionManager.startSession. While a session runs, the chooser offers to stop casting instead,
// which ends it.
package com.google.android.gms.cast.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public final class CastButtonFactory {
    /** The name the stand-in Cast device is offered under. */
    public static final String DEVICE_NAME = "Cast device";
    static final String STOP_CASTING = "Stop casting";
    private static final String CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";
    private static final MediaRouteSelector SELECTOR = new MediaRouteSelector.Builder().addControlCategory(CATEGORY).build();

    private static final MediaRouteDialogFactory CHOOSER = new MediaRouteDialogFactory() {
        @Override
        public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
            return new ChooserFragment();
        }
    };

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        publishDevice(context);
        button.setRouteSelector(SELECTOR);
        button.setDialogFactory(CHOOSER);
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        if (provider instanceof MediaRouteActionProvider) {
            publishDevice(context);
            ((MediaRouteActionProvider) provider).setRouteSelector(SELECTOR);
            ((MediaRouteActionProvider) provider).setDialogFactory(CHOOSER);
        }
        return item;
    }

    /** Adds the stand-in device's route to the media router, once. */
    private static void publishDevice(Context context) {
        MediaRouter router = MediaRouter.getInstance(context);
        for (MediaRouter.ProviderInfo provider : router.getProviders()) {
            if (provider.getProviderInstance() instanceof DeviceProvider) {
                return;
            }
        }
        router.addProvider(new DeviceProvider(context));
    }

    /** Publishes the stand-in device as one enabled route of the Cast category. */
    static class DeviceProvider extends MediaRouteProvider {
        DeviceProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CATEGORY);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("stand-in", DEVICE_NAME)
                            .addControlFilter(filter).setEnabled(true).build())
                    .build());
        }
    }

    /** The route chooser: the stand-in device, or stopping the session that runs on it. */
    public static class ChooserFragment extends MediaRouteChooserDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final SessionManager sessions = CastContext.getSharedInstance(getContext()).getSessionManager();
            final boolean casting = sessions.getCurrentCastSession() != null;
            return new AlertDialog.Builder(getContext())
                    .setItems(new String[] {casting ? STOP_CASTING : DEVICE_NAME}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (casting) {
                                sessions.endCurrentSession(true);
                            } else {
                                sessions.startSession();
                            }
                        }
                    })
                    .create();
        }
    }
}
