// Stand-in for the Intercom Android SDK's UserAttributes (io.intercom.android.sdk.UserAttributes):
// holds the attributes the app sets on the user.
package io.intercom.android.sdk;

public class UserAttributes {
    private final String name;

    private UserAttributes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(name);
        }
    }
}
