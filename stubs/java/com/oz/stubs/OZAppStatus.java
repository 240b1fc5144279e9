/*
 * Part of the API backend stand-in (OZApiServer): GET /app/status, the app's state that the
 * launcher routes on, computed from the server's settings for the asking app version and user:
 * too old (version below minVersionCode), under maintenance, not available to this user (the
 * user's id in unavailableUserIds), or announcing a promotion.
 */
package com.oz.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class OZAppStatus implements OZApiServer.Handler {

    /** The settings, from the seed's "appStatus"; tests may change them. */
    public final JSONObject settings;

    OZAppStatus(JSONObject settings) {
        this.settings = settings != null ? settings : new JSONObject();
    }

    @Override
    public void handle(OZApiServer.Call c) throws Exception {
        if (!c.is("GET", "app", "status")) {
            c.error(404, "NOT_FOUND", "No such endpoint");
            return;
        }
        int version = Integer.parseInt(c.query.containsKey("version") ? c.query.get("version") : "0");
        boolean available = true;
        JSONArray unavailable = settings.optJSONArray("unavailableUserIds");
        for (int i = 0; c.user != null && unavailable != null && i < unavailable.length(); i++) {
            available &= !unavailable.optString(i).equals(c.user.optString("id"));
        }
        c.send(200, new JSONObject().put("data", new JSONObject()
                .put("forceUpdate", version < settings.optInt("minVersionCode"))
                .put("maintenance", settings.optBoolean("maintenance"))
                .put("available", available)
                .put("promotion", settings.optBoolean("promotion"))));
    }
}
