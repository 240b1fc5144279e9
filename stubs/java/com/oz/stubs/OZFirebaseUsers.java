/*
 * Part of the API backend stand-in (OZApiServer): accepts, as a bearer token, the ID token that
 * the Firebase Authentication stand-in hands out (an unsigned JWT from its issuer naming the
 * uid and email). Its user is found by that uid or email, or made on first sight: a social
 * sign-up, with no password and the terms not yet agreed.
 */
package com.oz.stubs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OZFirebaseUsers {

    private static final String ISSUER = "firebase-auth-stand-in";

    private OZFirebaseUsers() {
    }

    /** The user of a Firebase ID token, or null when the bearer is not one. */
    static JSONObject userOf(String bearer, Map<String, JSONObject> users) throws JSONException {
        String[] parts = bearer != null ? bearer.split("\\.") : new String[0];
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception notAToken) {
            return null;
        }
        if (!ISSUER.equals(claims.optString("iss"))) {
            return null;
        }
        String uid = claims.optString("sub");
        String email = claims.optString("email");
        for (JSONObject user : users.values()) {
            if (uid.equals(user.optString("firebaseUid")) || !email.isEmpty() && email.equalsIgnoreCase(user.optString("email"))) {
                return user.put("firebaseUid", uid);
            }
        }
        String id = "u-" + (users.size() + 1);
        JSONObject user = new JSONObject().put("id", id).put("firebaseUid", uid).put("email", email)
                .put("username", email.contains("@") ? email.substring(0, email.indexOf('@')) : uid)
                .put("firstName", "").put("lastName", "").put("avatarUrl", "").put("termsAgreedAt", JSONObject.NULL)
                .put("lastVisitedChannelId", "").put("channels", new JSONArray()).put("purchasedChannels", new JSONArray())
                .put("purchasedVideos", new JSONArray()).put("purchasedLeagues", new JSONArray());
        users.put(id, user);
        return user;
    }
}
