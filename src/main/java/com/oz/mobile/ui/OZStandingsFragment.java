package com.oz.mobile.ui;

import androidx.fragment.app.Fragment;

import com.oz.api.data.Channel;

/**
 * The Standings tab of the league flavour: the league table is the channel's stats page, shown
 * like the Stats tab.
 */
public class OZStandingsFragment extends OZChannelStatsFragment {

    public OZStandingsFragment() {
    }

    private OZStandingsFragment(Channel channel) {
        super(channel);
    }

    public static Fragment newInstance(Channel channel) {
        return new OZStandingsFragment(channel);
    }
}
