// Stand-in for Firebase Authentication's AuthResult (firebase-auth is served by no registry).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
