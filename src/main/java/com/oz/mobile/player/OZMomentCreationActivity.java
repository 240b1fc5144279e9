package com.oz.mobile.player;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Moment;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseActivity;

import java.util.Locale;

/**
 * Creates a moment (a clip) of the video the player showed, at the player's position. The server
 * stores it and announces it. It shows as a dialog, so the player behind it is only paused and stays
 * subscribed to the event bus: the moments list under the player picks the announcement up.
 */
public class OZMomentCreationActivity extends OZBaseActivity {
    private static final String TAG = OZMomentCreationActivity.class.getSimpleName();

    private Video video;
    private String streamUrl;
    private long offset;
    private String time;
    private TextView status;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_creation);

        video = getIntent().getParcelableExtra("VIDEO");
        streamUrl = getIntent().getStringExtra("STREAM_URL");
        offset = getIntent().getLongExtra("OFFSET", 0L);
        // Only live videos carry the wall-clock time of the position.
        time = getIntent().getStringExtra("TIME");

        ((TextView) findViewById(R.id.moment_creation_title)).setText(video.getTitle());
        status = findViewById(R.id.moment_creation_status);
        long seconds = offset / 1000;
        status.setText(getString(R.string.moment_creation_at, String.format(Locale.US, "%d:%02d",
                seconds / 60, seconds % 60)));
        createButton = findViewById(R.id.moment_creation_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMoment();
            }
        });

        if (getIntent().getBooleanExtra("shouldStart", false)) {
            createMoment();
        }
    }

    private void createMoment() {
        createButton.setEnabled(false);
        status.setText(R.string.moment_creation_progress);
        new CreateMomentTask().execute();
    }

    private class CreateMomentTask extends AsyncTask<Void, Void, Moment> {
        @Override
        protected Moment doInBackground(Void... voids) {
            return OZAPI2.createMoment(video, streamUrl, offset, time);
        }

        @Override
        protected void onPostExecute(Moment moment) {
            if (moment == null) {
                status.setText(R.string.moment_creation_failed);
                createButton.setEnabled(true);
            } else {
                status.setText(R.string.moment_creation_done);
                finish();
            }
        }
    }
}
