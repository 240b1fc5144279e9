/*
 * Checks which activity the launcher screen opens, depending on a stored token and on the
 * app-status settings of a fresh replacement API server. launch builds the splash from the
 * package's launch intent, idles until it finishes, and returns the intent it started. Both the
 * singleton and the stored preference token are cleared before each test, so each launch begins as
 * a new user unless a test stores a token.
 */
package com.oz.eon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZForceUpdateActivity;
import com.oz.mobile.ui.OZMaintenanceActivity;
import com.oz.mobile.ui.OZNotAvailableActivity;
import com.oz.mobile.ui.OZPortalActivity;
import com.oz.mobile.ui.OZPromotionActivity;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.OZApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OZSplashActivityTest {

    private OZApiServer server;

    @Before
    public void startServer() throws Exception {
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
        // Prefs keeps the token across launches, so it is cleared here and each test starts
        // without one.
        Prefs.get().setAccessToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher as the system does and returns the first screen it opens. */
    private Intent launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.oz.eon");
        // Confirms that the manifest's launcher entry is the splash before it is built.
        assertEquals(OZSplashActivity.class.getName(), launch.getComponent().getClassName());
        OZSplashActivity splash = Robolectric.buildActivity(OZSplashActivity.class, launch).setup().get();
        // At most 300 rounds of 10 ms, about three seconds. If the splash never finishes, the
        // returned intent may be null, and screen then throws.
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aNewUserIsSentToThePortal() throws Exception {
        assertEquals(OZPortalActivity.class.getName(), screen(launch()));
    }

    @Test
    public void aStoredTokenOpensTheUsersLastChannel() throws Exception {
        Prefs.get().setAccessToken(OZAPI2.createAccessToken("ana@example.com", "secret123"));
        Intent next = launch();
        assertEquals(OZChannelActivity.class.getName(), screen(next));
        // The stored token belongs to a user whose last visited channel is the club, and the
        // splash hands that channel on as the CHANNEL extra.
        assertEquals("7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01", ((Channel) next.getParcelableExtra("CHANNEL")).getId());
        assertEquals(false, OZDataSingleton2.getInstance().getIsAnonymous());
    }

    @Test
    public void aTokenTheServerRejectsIsForgotten() throws Exception {
        // The server does not accept this token, so the splash removes it from Prefs and sends the
        // user to the portal.
        Prefs.get().setAccessToken("expired");
        assertEquals(OZPortalActivity.class.getName(), screen(launch()));
        assertNull(Prefs.get().getAccessToken());
    }

    @Test
    public void theServersStateDecidesTheFirstScreen() throws Exception {
        // Settings stay put for the rest of the test, so each launch sees every earlier flag. This
        // order shows precedence: unavailability beats promotion, maintenance beats both, and a
        // higher minimum version code beats all of them.
        server.appStatus.settings.put("promotion", true);
        assertEquals(OZPromotionActivity.class.getName(), screen(launch()));
        // With promotion on, the portal is started as well, after the promotion screen.
        assertEquals(OZPortalActivity.class.getName(), screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        server.appStatus.settings.put("unavailableUserIds", new org.json.JSONArray().put("u-1"));
        Prefs.get().setAccessToken(OZAPI2.createAccessToken("ana@example.com", "secret123"));
        assertEquals(OZNotAvailableActivity.class.getName(), screen(launch()));

        server.appStatus.settings.put("maintenance", true);
        assertEquals(OZMaintenanceActivity.class.getName(), screen(launch()));

        server.appStatus.settings.put("minVersionCode", 180);
        assertEquals(OZForceUpdateActivity.class.getName(), screen(launch()));
    }
}
