// Stand-in for the Intercom Android SDK client (io.intercom.android.sdk.Intercom), which no
// registry serves in a form this build can use: it keeps the identified user and the logged
// events in memory instead of sending them.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    /** One logged event: its name and a copy of its data. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, ?> metadata;

        LoggedEvent(String name, Map<String, ?> metadata) {
            this.name = name;
            this.metadata = metadata;
        }
    }

    private Registration registration;
    private UserAttributes userAttributes;
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
    }

    public synchronized void logEvent(String eventName, Map<String, ?> metaData) {
        loggedEvents.add(new LoggedEvent(eventName, metaData == null ? null : new HashMap<>(metaData)));
    }

    /** Forgets the user and the events, as a logout does. */
    public synchronized void reset() {
        registration = null;
        userAttributes = null;
        loggedEvents.clear();
    }

    public synchronized Registration getRegistration() {
        return registration;
    }

    public synchronized UserAttributes getUserAttributes() {
        return userAttributes;
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
