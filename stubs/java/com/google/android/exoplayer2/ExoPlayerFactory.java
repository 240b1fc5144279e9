// Stand-in for ExoPlayer's ExoPlayerFactory, which the served ExoPlayer releases no longer hold:
// it hands the one call the code makes on to SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
