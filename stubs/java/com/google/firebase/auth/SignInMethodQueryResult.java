// Stand-in for Firebase Authentication's SignInMethodQueryResult (firebase-auth is served by no
// registry).
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {

    List<String> getSignInMethods();
}
