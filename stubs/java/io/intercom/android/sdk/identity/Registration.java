// Stand-in for the Intercom Android SDK's Registration (io.intercom.android.sdk.identity):
// holds the id and email the app identifies its user with.
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;
    private String email;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
