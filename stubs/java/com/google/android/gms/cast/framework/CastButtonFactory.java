// Stand-in for the Cast framework's CastButtonFactory (see CastContext): a tap on a route button
// (or the menu item's) opens a chooser that offers the stand-in Cast device; choosing it starts the
// session through SessionManager.startSession. While a session runs, the chooser offers to stop
// casting instead, which ends it.
package com.google.android.gms.cast.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public final class CastButtonFactory {
    /** The name the stand-in Cast device is offered under. */
    public static final String DEVICE_NAME = "Cast device";
    static final String STOP_CASTING = "Stop casting";

    private static final MediaRouteDialogFactory CHOOSER = new MediaRouteDialogFactory() {
        @Override
        public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
            return new ChooserFragment();
        }
    };

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setDialogFactory(CHOOSER);
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider) {
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setDialogFactory(CHOOSER);
        }
        return item;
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
