// Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (firebase-auth is
// served by no registry; its base FirebaseAuthException is served in firebase-auth-interop).
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(code, message);
    }
}
