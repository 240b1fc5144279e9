// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is served by no registry):
// a provider credential handed to FirebaseAuth, which the sign-in stand-in does not check.
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
