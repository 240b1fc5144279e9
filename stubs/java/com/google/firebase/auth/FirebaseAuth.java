// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is served by no registry).
// A plain sign-in stand-in: a provider credential signs its account in (made on first use, kept
// in memory), and the signed-in user hands out an unsigned ID token naming its uid and email,
// which the replacement API server in stubs/ accepts as a bearer token. Email and password
// accounts are not kept here, so that sign-in fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.key());
        if (user == null) {
            user = new FirebaseUser("uid-" + (accounts.size() + 1), credential.email(), credential.provider);
            accounts.put(credential.key(), user);
        }
        currentUser = user;
        return Tasks.forResult(user.result());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "No password account for " + email));
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        final List<String> methods = new ArrayList<>();
        for (FirebaseUser user : accounts.values()) {
            if (email.equals(user.getEmail())) {
                methods.addAll(user.providers);
            }
        }
        return Tasks.forResult(new SignInMethodQueryResult() {
            @Override
            public List<String> getSignInMethods() {
                return methods;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
