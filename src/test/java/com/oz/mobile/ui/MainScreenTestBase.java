package com.oz.mobile.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.OZApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the replacement API server and signs its first user in, as the splash leaves it. */
public abstract class MainScreenTestBase {

    protected OZApiServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
        String token = OZAPI2.createAccessToken("ana@example.com", "secret123");
        Prefs.get().setAccessToken(token);
        OZDataSingleton2.getInstance().setAccessToken(token);
        OZDataSingleton2.getInstance().setIsAnonymous(false);
        assertTrue(OZAPI2.authenticateUser());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks answer meanwhile). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
