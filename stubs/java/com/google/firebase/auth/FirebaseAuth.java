// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is served by no registry).
// A plain sign-in stand-in: it reaches no account service, so nobody is signed in and every
// sign-in request completes with an error.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return unavailable();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return unavailable();
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return unavailable();
    }

    private static <T> Task<T> unavailable() {
        return Tasks.forException(new FirebaseAuthException("ERROR_INTERNAL_ERROR", "No sign-in service"));
    }
}
