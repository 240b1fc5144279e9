// Stand-in for the Intercom Android SDK's UserAttributes (its served AAR needs packages that no
// registry serves): the attributes sent with Intercom.updateUser.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {

    final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {

        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
