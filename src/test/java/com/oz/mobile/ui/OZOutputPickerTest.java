/*
 * Checks the main screen's output picker against devices announced through DeviceBrowser. Only
 * announcements of the AIRPLAY service type become rows, after a fixed "This device" row, whether
 * the device is announced before or after the activity starts. Each test starts a stub API server,
 * signs in and empties OZMainActivity.deviceMap, and teardown withdraws both named devices and
 * stops the server. openPicker opens the picker through the menu and returns its list, and rows
 * reads that list back as a set, so discovery order does not matter.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.ui.list.OZOutputListView;
import com.oz.stubs.OZApiServer;

import airplay.DeviceBrowser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The output picker on the main screen, fed by device discovery. */
@RunWith(RobolectricTestRunner.class)
public class OZOutputPickerTest {

    /**
     * Service type the picker lists; the printer announcement in the test uses another type and
     * must not appear as a row.
     */
    private static final String AIRPLAY = "_airplay._tcp.";

    private OZApiServer server;

    @Before
    public void signIn() throws Exception {
        server = OZApiServer.start(0);
        // Points the API client at the stub server before the data singleton is cleared and the
        // user signs in, so the sign-in request goes to that server.
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
        OZChannelScreensTest.signIn("ana@example.com", "secret123");
        // deviceMap is static, so devices found in an earlier test would otherwise show up here as
        // extra rows.
        OZMainActivity.deviceMap.clear();
    }

    @After
    public void stop() {
        // Withdraws both receivers the test may have announced, so neither is still announced when
        // the next test starts.
        DeviceBrowser.withdraw("Living Room");
        DeviceBrowser.withdraw("Kitchen");
        server.stop();
    }

    private static ListView openPicker(OZMainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_output);
        // Runs the main-looper work queued by the menu click so the picker fragment is attached
        // before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OZOutputListView) return ((OZOutputListView) f).getListView();
        }
        // Reached when no OZOutputListView fragment is attached after the click.
        throw new AssertionError("picker not shown");
    }

    /**
     * Collects the rows into a set because the two discovered devices may be listed in either
     * order; only the first row's position is fixed.
     */
    private static Set<Object> rows(ListView list) {
        Set<Object> rows = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i));
        return rows;
    }

    @Test
    public void devicesFoundOnTheNetworkAppearAndOneIsChosen() {
        DeviceBrowser.announce(AIRPLAY, "Living Room");
        // One device announced before setup and one after covers both devices known at start and
        // devices found while the screen is up.
        OZMainActivity activity = Robolectric.setupActivity(OZMainActivity.class);
        DeviceBrowser.announce(AIRPLAY, "Kitchen");
        DeviceBrowser.announce("_printer._tcp.", "Printer");

        ListView list = openPicker(activity);
        assertEquals("This device", list.getItemAtPosition(0));
        assertEquals(new HashSet<Object>(Arrays.asList("This device", "Living Room", "Kitchen")), rows(list));

        // Kitchen sits at position 1 or 2 depending on discovery order, since position 0 is "This
        // device" as asserted above.
        int kitchen = "Kitchen".equals(list.getItemAtPosition(1)) ? 1 : 2;
        list.performItemClick(null, kitchen, kitchen);
        assertEquals("Kitchen", OZDataStore.getSelectedDevice().getName());
        assertEquals(kitchen, OZDataStore.getOutputMenuPosition());
        // Tapping "This device" at position 0 clears the selection to null instead of storing a
        // device.
        list.performItemClick(null, 0, 0);
        assertNull(OZDataStore.getSelectedDevice());

        // Back closes the picker on any page; a receiver that left is gone when it opens again.
        activity.setCurrentPage(1);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the picker fragment, leaving zero back-stack entries, while the pager stays on
        // page 1 instead of moving.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, activity.<androidx.viewpager.widget.ViewPager>findViewById(R.id.view_pager).getCurrentItem());
        DeviceBrowser.withdraw("Kitchen");
        // Opening the picker again rebuilds its rows, so the withdrawn device is absent.
        assertEquals(new HashSet<Object>(Arrays.asList("This device", "Living Room")), rows(openPicker(activity)));
    }
}
