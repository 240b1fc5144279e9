// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is served by no registry):
// the signed-in account, with the members the app calls. The FirebaseAuth stand-in signs nobody in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    public abstract String getEmail();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    public abstract Task<AuthResult> linkWithCredential(AuthCredential credential);
}
