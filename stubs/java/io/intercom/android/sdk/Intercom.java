// Stand-in for the Intercom Android SDK's client (its served AAR needs packages that no registry
// serves). It sends nothing anywhere: it keeps the identified user, the user's attributes and the
// logged events in memory until reset().
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private Registration registration;
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, ?>> eventData = new ArrayList<>();

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
    }

    public synchronized void logEvent(String eventName, Map<String, ?> metaData) {
        events.add(eventName);
        eventData.add(metaData == null ? null : new HashMap<>(metaData));
    }

    public synchronized void reset() {
        registration = null;
        attributes.clear();
        events.clear();
        eventData.clear();
    }

    /** The data of the last event logged under this name, or null if there was none. */
    public synchronized Map<String, ?> getLastEventData(String eventName) {
        int index = events.lastIndexOf(eventName);
        return index < 0 ? null : eventData.get(index);
    }
}
