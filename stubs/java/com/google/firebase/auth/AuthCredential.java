// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is served by no registry):
// a provider's token handed to FirebaseAuth. A Google ID token is a JWT whose claims name the
// account ("sub") and its email; a Facebook access token names only itself.
package com.google.firebase.auth;

import org.json.JSONObject;

public class AuthCredential {

    final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    String key() {
        JSONObject claims = FirebaseUser.claimsOf(token);
        return provider + ":" + (claims != null ? claims.optString("sub", token) : token);
    }

    String email() {
        JSONObject claims = FirebaseUser.claimsOf(token);
        return claims != null && claims.has("email") ? claims.optString("email") : null;
    }
}
