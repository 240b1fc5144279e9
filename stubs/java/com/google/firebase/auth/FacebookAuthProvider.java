// Stand-in for Firebase Authentication's FacebookAuthProvider (firebase-auth is served by no
// registry).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
