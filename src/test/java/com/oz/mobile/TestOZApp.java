package com.oz.mobile;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties): each test's app starts on a new default
 * event bus. Robolectric drops what an earlier test left queued on the main looper, and a bus whose
 * main-thread delivery was dropped there would deliver nothing on the main thread again.
 */
public class TestOZApp extends OZApp {
    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
