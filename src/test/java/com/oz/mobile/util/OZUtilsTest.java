/*
 * Checks OZUtils helpers under Robolectric: email validation, choosing a channel that channel_list
 * offers, date and duration formatting, and hashtag spans.
 */
package com.oz.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OZUtilsTest {

    @Test
    public void validatesEmails() {
        assertTrue(OZUtils.isValidEmail("ana@example.com"));
        assertFalse(OZUtils.isValidEmail("foo"));
        // A domain with no dot is rejected, as is null below.
        assertFalse(OZUtils.isValidEmail("foo@bar"));
        assertFalse(OZUtils.isValidEmail(null));
    }

    /** channel_list offers the seed's two sport channels, ...4e01 and ...4e02. */
    @Test
    public void choosesAnOfferedChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String one = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01", two = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e02";
        assertEquals(two, OZUtils.decideCurrentChannel(null, two, activity));
        // The requested "gone" is not offered, and of the list only two is offered by
        // channel_list, so two is the result.
        assertEquals(two, OZUtils.decideCurrentChannel(Arrays.asList("other", two), "gone", activity));
        assertEquals(one, OZUtils.decideCurrentChannel(Collections.singletonList("other"), null, activity));
    }

    @Test
    public void formatsDates() {
        // 123456789 ms is one day plus 10:17:36.789, written in UTC.
        assertEquals("1970-01-02T10:17:36.789Z", OZUtils.dateToISO(new Date(123456789L)));
        long now = System.currentTimeMillis();
        assertEquals("just now", OZUtils.decideTime(new Date(now - 10000)));
        // Five minutes and one second gives "5m", so the seconds are dropped.
        assertEquals("5m", OZUtils.decideTime(new Date(now - 5 * 60000 - 1000)));
        assertEquals("3h", OZUtils.decideTime(new Date(now - 3 * 3600000 - 1000)));
        // 3900 s is 65 minutes, shown as one hour and zero-padded minutes.
        assertEquals("1h 05m", OZUtils.runtimeFormat(3900.0));
    }

    @Test
    public void findsHashtags() {
        // Each span is a start and end index: "#goal" runs from 6 up to 11, and the bare "#" at
        // the end yields no span.
        assertArrayEquals(new int[]{6, 11}, OZUtils.extractHashtags("Goal! #goal of #").get(0));
        assertEquals(1, OZUtils.extractHashtags("Goal! #goal of #").size());
    }
}
