// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is served by no registry):
// the signed-in account of the FirebaseAuth stand-in. Its ID token is an unsigned JWT
// ("alg":"none") whose claims name the uid, the email and the sign-in provider.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseUser {

    /** The issuer the replacement API server looks for in the token. */
    public static final String ISSUER = "firebase-auth-stand-in";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final String uid;
    private final String email;
    final List<String> providers = new ArrayList<>();

    FirebaseUser(String uid, String email, String provider) {
        this.uid = uid;
        this.email = email;
        providers.add(provider);
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", ISSUER).put("sub", uid).put("email", email)
                    .put("iat", now).put("exp", now + 3600)
                    .put("firebase", new JSONObject().put("sign_in_provider", providers.get(0)));
            String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = claims.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, claims.get(key));
            }
            return Tasks.forResult(new GetTokenResult(token, map));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (!providers.contains(credential.provider)) {
            providers.add(credential.provider);
        }
        return Tasks.forResult(result());
    }

    AuthResult result() {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return FirebaseUser.this;
            }
        };
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /**
     * The claims of a JWT's middle part, or null when it is not one.
     */
    static JSONObject claimsOf(String jwt) {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        try {
            return parts.length < 2 ? null : new JSONObject(new String(Base64.decode(parts[1], FLAGS), StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
