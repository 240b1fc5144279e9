// Stand-in for the Intercom Android SDK's identity.Registration (its served AAR needs packages
// that no registry serves): who the app registers with Intercom.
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
}
