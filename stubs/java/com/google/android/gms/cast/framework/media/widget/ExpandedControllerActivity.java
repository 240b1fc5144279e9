// Stand-in for the Cast framework's ExpandedControllerActivity, whose served form needs Google Play
// services: a plain screen that shows the title of the media that the current session's
// RemoteMediaClient (the stand-in Cast device, see CastContext) holds.
package com.google.android.gms.cast.framework.media.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        TextView title = new TextView(this);
        title.setText(media == null ? "" : media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        setContentView(title);
    }
}
