package com.oz.mobile.util.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.stubs.OZApiServer;

import java.util.function.BooleanSupplier;

/** The purchase tests' setup: the replacement API server, a signed-in user and a Play Store that answers unpaid. */
public final class PurchaseTestSupport {
    public static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    public static OZApiServer startSignedIn() throws Exception {
        OZApiServer server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        OZDataSingleton2.getInstance().clearData();
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken("ana@example.com", "secret123"));
        assertTrue(OZAPI2.authenticateUser());
        OZDataSingleton2.getInstance().setIsAnonymous(false);
        ShadowPlayStore.paid = false;
        ShadowPlayStore.launches = 0;
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
