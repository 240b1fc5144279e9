package com.oz.eon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OZSplashActivityTest {

    @Test
    public void launcherStartsAndShowsItsScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.oz.eon");
        assertEquals(OZSplashActivity.class.getName(), launch.getComponent().getClassName());
        OZSplashActivity splash = Robolectric.buildActivity(OZSplashActivity.class, launch).setup().get();
        assertEquals(true, splash.getWindow().getDecorView().isShown());
    }
}
