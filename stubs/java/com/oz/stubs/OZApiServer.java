/*
 * Stand-in for the product's API backend, which can't be had here: a small working server on the
 * JDK's HttpServer that answers every call OZAPI2 makes. Users, tokens, channels, videos,
 * collections, slots, moments, comments, posts, notifications, hashtags, likes, IAP products and
 * the purchase queue live in memory, seeded from oz-seed.json (times there are minutes from server
 * start). Every answer is computed from that state; links point back at this server. Granted
 * stream URLs lead to HLS master and media playlists served here too (segment bytes are not).
 *
 * Billing: it answers unpaid. A Google purchase verifies only when a test has accepted its token
 * with acceptPurchaseToken.
 */
package com.oz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OZApiServer {

    /** What every image path answers: one solid 1x1 PNG (the art itself is not here). */
    private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQLLsEAAINAWJE/stjAAAAAElFTkSuQmCC");

    /** Length of one HLS segment, in seconds. */
    static final int SEGMENT_SECONDS = 4;

    private final HttpServer server;
    private final long start = System.currentTimeMillis();
    private final String termsVersionDate;
    /** The app's state that the launcher asks for; tests change its settings. */
    public final OZAppStatus appStatus;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> collections = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> slots = new LinkedHashMap<>();
    private final Map<String, JSONObject> moments = new LinkedHashMap<>();
    private final Map<String, JSONObject> posts = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> notifications = new ArrayList<>();
    private final List<String> hashtags = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> purchaseQueue = new ArrayList<>();
    private final List<JSONObject> passwordResets = new ArrayList<>();
    /** Stream grants: token to "kind/id". */
    private final Map<String, String> grants = new HashMap<>();
    private final Set<String> acceptedPurchaseTokens = new HashSet<>();
    /** The realtime service changes are announced on, and each slot's last announced phase. */
    private OZPusherStub pusher;
    private final Map<String, Integer> slotPhases = new HashMap<>();

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static OZApiServer start(int port) throws IOException {
        return new OZApiServer(port);
    }

    private OZApiServer(int port) throws IOException {
        JSONObject seed = readSeed();
        termsVersionDate = seed.optString("termsVersionDate");
        appStatus = new OZAppStatus(seed.optJSONObject("appStatus"));
        index(seed, "users", users);
        index(seed, "channels", channels);
        index(seed, "collections", collections);
        index(seed, "videos", videos);
        index(seed, "slots", slots);
        index(seed, "moments", moments);
        index(seed, "posts", posts);
        addAll(seed.optJSONArray("comments"), comments);
        addAll(seed.optJSONArray("notifications"), notifications);
        addAll(seed.optJSONArray("products"), products);
        JSONArray tags = seed.optJSONArray("hashtags");
        for (int i = 0; tags != null && i < tags.length(); i++) hashtags.add(tags.optString(i));
        JSONArray seedLikes = seed.optJSONArray("likes");
        for (int i = 0; seedLikes != null && i < seedLikes.length(); i++) {
            JSONObject like = seedLikes.optJSONObject(i);
            likers(like.optString("type"), like.optString("id")).add(like.optString("userId"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tokens", e -> handle(e, this::account));
        server.createContext("/users", e -> handle(e, this::account));
        server.createContext("/channels", e -> handle(e, this::channels));
        server.createContext("/videos", e -> handle(e, this::content));
        server.createContext("/slots", e -> handle(e, this::content));
        server.createContext("/likes", e -> handle(e, this::social));
        server.createContext("/iap", e -> handle(e, this::purchases));
        server.createContext("/purchases", e -> handle(e, this::purchases));
        server.createContext("/hls", e -> handle(e, this::hls));
        server.createContext("/app", e -> handle(e, appStatus));
        server.createContext("/pusher", e -> handle(e, this::realtime));
        server.createContext("/images", e -> handle(e, c -> c.sendBytes(200, "image/png", PLACEHOLDER_PNG)));
        server.createContext("/collections", e -> handle(e, this::pages));
        server.createContext("/hashtags", e -> handle(e, this::pages));
        server.createContext("/moments", e -> handle(e, this::pages));
        server.createContext("/posts", e -> handle(e, this::pages));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Announces changes on the realtime service from now on: moments created, and each slot that
     * goes on air or ends (checked every second). Also lets /pusher/auth sign its private channels.
     */
    public synchronized void announceOn(OZPusherStub pusher) {
        this.pusher = pusher;
        for (JSONObject slot : slots.values()) slotPhases.put(slot.optString("id"), phase(slot));
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                    announceSchedule();
                } catch (Exception e) {
                    return;
                }
            }
        }, "OZApiServer-schedule");
        ticker.setDaemon(true);
        ticker.start();
    }

    /** Test-only: lets a Google purchase with this token verify. */
    public synchronized void acceptPurchaseToken(String purchaseToken) {
        acceptedPurchaseTokens.add(purchaseToken);
    }

    /** Test-only: ends a slot now (its length cut to the whole minutes it ran); returns its former length. */
    public synchronized long endSlot(String id) throws JSONException {
        JSONObject slot = slots.get(id);
        long minutes = slot.optLong("durationMinutes");
        setSlotLength(id, (now() - slotStart(slot)) / 60000L);
        return minutes;
    }

    /** Test-only: the user with this email follows the channel too. */
    public synchronized void follow(String email, String channelId) {
        userByEmail(email).optJSONArray("channels").put(channelId);
    }

    /** Test-only: sets a slot's length in minutes. */
    public synchronized void setSlotLength(String id, long minutes) throws JSONException {
        slots.get(id).put("durationMinutes", minutes);
    }

    // Account: tokens, registration, the user's profile, password and followed channels

    private void account(Call c) throws Exception {
        JSONObject me = c.user;
        if (c.is("POST", "tokens")) {
            JSONObject user = userByEmail(c.body.optString("email"));
            if (user == null || !user.optString("password").equals(c.body.optString("password"))) {
                c.error(401, "INVALID_CREDENTIALS", "Wrong email or password");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.optString("id"));
            c.send(201, data(o("accessToken", token, "tokenType", "Bearer", "userId", user.optString("id"))));
        } else if (c.is("POST", "users")) {
            String email = c.body.optString("email");
            if (!email.matches(".+@.+\\.[a-z]+")) {
                c.error(422, "INVALID_EMAIL", "The email address is not valid");
            } else if (c.body.optString("password").length() < 7) {
                c.error(422, "INVALID_PASSWORD", "The password needs at least 7 characters");
            } else if (userByEmail(email) != null) {
                c.error(409, "EMAIL_TAKEN", "This email is already registered");
            } else {
                String id = "u-" + (users.size() + 1);
                JSONObject user = newUser(id, email, email.substring(0, email.indexOf('@')))
                        .put("password", c.body.optString("password")).put("termsAgreedAt", c.body.opt("termsAgreedAt"));
                users.put(id, user);
                c.send(201, data(user(user, true)));
            }
        } else if (c.is("GET", "users") && c.query.containsKey("email")) {
            JSONArray found = new JSONArray();
            JSONObject user = userByEmail(c.query.get("email"));
            if (user != null) found.put(user(user, false).put("email", user.optString("email")));
            c.send(200, data(found));
        } else if (c.is("POST", "users", "password-reset")) {
            if (userByEmail(c.body.optString("email")) == null) {
                c.error(404, "USER_NOT_FOUND", "No account uses this email");
                return;
            }
            passwordResets.add(o("email", c.body.optString("email"), "app", c.body.optString("app"),
                    "redirectUrl", c.body.optString("redirectUrl"), "token", UUID.randomUUID().toString()));
            c.send(204, null);
        } else if (c.path.length >= 2 && c.path[1].equals("me") && me == null) {
            c.error(401, "UNAUTHORIZED", "Sign in first");
        } else if (c.is("GET", "users", "me")) {
            c.send(200, data(user(me, true)));
        } else if (c.is("PUT", "users", "me")) {
            for (String key : new String[] {"firstName", "lastName", "termsAgreedAt", "lastVisitedChannelId"}) {
                if (c.body.has(key)) me.put(key, c.body.get(key));
            }
            c.send(200, data(user(me, true)));
        } else if (c.is("PUT", "users", "me", "password")) {
            if (!me.optString("password").equals(c.body.optString("currentPassword"))) {
                c.error(403, "WRONG_PASSWORD", "The current password is wrong");
            } else if (c.body.optString("newPassword").length() < 7) {
                c.error(422, "INVALID_PASSWORD", "The password needs at least 7 characters");
            } else {
                me.put("password", c.body.optString("newPassword"));
                c.send(204, null);
            }
        } else if (c.is("GET", "users", "me", "notifications") && me != null) {
            JSONArray out = new JSONArray();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                JSONObject n = notifications.get(i);
                if (!n.optString("userId").equals(me.optString("id"))) continue;
                JSONObject moment = moments.get(n.optString("momentId"));
                out.put(o("id", n.optString("id"), "type", n.optString("type"), "text", n.optString("text"),
                        "textMarkdown", n.optString("textMarkdown"), "time", iso(minutes(n, "createdOffsetMinutes")), "iconUrl", "",
                        "firstActor", n.isNull("actorId") ? null : user(users.get(n.optString("actorId")), false),
                        "moment", moment != null ? moment(moment, c) : null));
            }
            c.send(200, data(out));
        } else if (c.is("GET", "users", "me", "feed")) {
            List<String> followed = strings(me.optJSONArray("channels"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : moments.values()) {
                if (followed.contains(videos.get(m.optString("videoId")).optString("channelId"))) list.add(m);
            }
            c.send(200, data(momentList(list, c)));
        } else if (c.is("GET", "users", "*", "moments")) {
            if (!users.containsKey(c.path[1])) {
                c.error(404, "NOT_FOUND", "No such user");
                return;
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : moments.values()) {
                if (m.optString("userId").equals(c.path[1])) list.add(m);
            }
            c.send(200, data(momentList(list, c)));
        } else if (c.is("GET", "users", "me", "channels")) {
            JSONArray list = new JSONArray();
            for (String id : strings(me.optJSONArray("channels"))) {
                if (channels.containsKey(id)) list.put(channel(channels.get(id), c));
            }
            c.send(200, data(list));
        } else {
            c.error(404, "NOT_FOUND", "No such endpoint");
        }
    }

    // Channels: lists, one channel, its videos and browse list, and stream URLs

    private void channels(Call c) throws Exception {
        JSONObject channel = c.path.length > 1 ? channels.get(c.path[1]) : null;
        if (c.is("GET", "channels")) {
            JSONArray list = new JSONArray();
            for (JSONObject ch : channels.values()) {
                if (!c.query.containsKey("type") || ch.optString("type").equalsIgnoreCase(c.query.get("type"))) {
                    list.put(channel(ch, c));
                }
            }
            c.send(200, data(list));
        } else if (channel == null) {
            c.error(404, "NOT_FOUND", "No such channel");
        } else if (c.is("GET", "channels", "*")) {
            c.send(200, data(channel(channel, c)));
        } else if (c.is("GET", "channels", "*", "videos")) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject v : videos.values()) {
                if (v.optString("channelId").equals(channel.optString("id")) && minutes(v, "playableFromOffsetMinutes") <= now()) {
                    list.add(v);
                }
            }
            list.sort((a, b) -> Long.compare(minutes(b, "playableFromOffsetMinutes"), minutes(a, "playableFromOffsetMinutes")));
            JSONArray out = new JSONArray();
            for (JSONObject v : list) out.put(video(v, c));
            c.send(200, data(out));
        } else if (c.is("GET", "channels", "*", "videos-collections")) {
            JSONArray out = new JSONArray();
            for (JSONObject col : collections.values()) {
                if (col.optString("channelId").equals(channel.optString("id"))) out.put(o("collection", collection(col, c)));
            }
            List<JSONObject> singles = new ArrayList<>();
            for (JSONObject v : videos.values()) {
                if (v.optString("channelId").equals(channel.optString("id")) && v.isNull("collectionId")) singles.add(v);
            }
            String sort = c.query.containsKey("sort") ? c.query.get("sort") : "latest";
            if (sort.equals("alphabetical")) {
                singles.sort((a, b) -> a.optString("title").compareToIgnoreCase(b.optString("title")));
            } else if (sort.equals("latest") || sort.equals("year")) {
                singles.sort((a, b) -> Long.compare(minutes(b, "playableFromOffsetMinutes"), minutes(a, "playableFromOffsetMinutes")));
            }
            for (JSONObject v : singles) out.put(o("video", video(v, c)));
            c.send(200, data(out));
        } else if (c.is("GET", "channels", "*", "schedule")) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject slot : slots.values()) {
                if (slot.optString("channelId").equals(channel.optString("id"))
                        && day.format(new Date(slotStart(slot))).equals(c.query.get("date"))) list.add(slot);
            }
            list.sort((a, b) -> Long.compare(slotStart(a), slotStart(b)));
            JSONArray out = new JSONArray();
            for (JSONObject slot : list) out.put(slot(slot, c));
            c.send(200, data(out));
        } else if (c.is("GET", "channels", "*", "posts")) {
            c.send(200, data(channelPosts(channel, c)));
        } else if (c.is("GET", "channels", "*", "feed")) {
            JSONArray nowPlaying = new JSONArray();
            JSONArray upcoming = new JSONArray();
            for (JSONObject slot : slots.values()) {
                if (!slot.optString("channelId").equals(channel.optString("id")) || slotEnd(slot) <= now()) continue;
                (slotStart(slot) <= now() ? nowPlaying : upcoming).put(slot(slot, c));
            }
            JSONArray recent = new JSONArray();
            for (JSONObject v : videos.values()) {
                if (v.optString("channelId").equals(channel.optString("id")) && minutes(v, "playableFromOffsetMinutes") <= now()) recent.put(video(v, c));
            }
            c.send(200, data(o("nowPlaying", nowPlaying, "upcoming", upcoming, "recentVideos", recent,
                    "latestPosts", channelPosts(channel, c))));
        } else if (c.is("GET", "channels", "*", "videos", "*", "stream-url")) {
            JSONObject v = videos.get(c.path[3]);
            String reason = v == null || !v.optString("channelId").equals(channel.optString("id"))
                    ? "NO_VIDEO" : disabledReason(v, c.user);
            streamUrl(c, reason, "video", c.path[3]);
        } else if (c.is("GET", "channels", "*", "slots", "*", "stream-url")) {
            JSONObject slot = slots.get(c.path[3]);
            String reason;
            if (slot == null || !slot.optString("channelId").equals(channel.optString("id")) || slotStart(slot) > now()) {
                reason = "NO_VIDEO";
            } else if (slotEnd(slot) <= now()) {
                reason = "EXPIRED";
            } else {
                reason = disabledReason(videos.get(slot.optString("videoId")), c.user);
            }
            streamUrl(c, reason, "slot", c.path[3]);
        } else if (c.is("GET", "channels", "*", "showcase-video", "stream-url")) {
            boolean known = videos.containsKey(channel.optString("showcaseVideoId"));
            streamUrl(c, known ? "" : "NO_VIDEO", "video", channel.optString("showcaseVideoId"));
        } else {
            c.error(404, "NOT_FOUND", "No such endpoint");
        }
    }

    /** Grants a stream when reason is "", else refuses it with the reason as code. */
    private void streamUrl(Call c, String reason, String kind, String id) throws Exception {
        if (!reason.isEmpty()) {
            c.error(reason.equals("NO_VIDEO") ? 404 : 403, reason, "The stream is not available");
            return;
        }
        String grant = UUID.randomUUID().toString();
        grants.put(grant, kind + "/" + id);
        c.send(200, data(o("url", c.base + "/hls/" + kind + "/" + id + "/master.m3u8?t=" + grant)));
    }

    // Content: single videos and slots, and a video's moments

    private void content(Call c) throws Exception {
        if (c.is("GET", "videos", "*") && videos.containsKey(c.path[1])) {
            c.send(200, data(video(videos.get(c.path[1]), c)));
        } else if (c.is("GET", "videos", "*", "moments") && videos.containsKey(c.path[1])) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : moments.values()) {
                if (m.optString("videoId").equals(c.path[1])) list.add(m);
            }
            c.send(200, data(momentList(list, c)));
        } else if (c.is("POST", "videos", "*", "moments") && videos.containsKey(c.path[1])) {
            JSONObject v = videos.get(c.path[1]);
            if (c.user == null) {
                c.error(401, "UNAUTHORIZED", "Sign in first");
            } else if (!v.optBoolean("allowMoments") || !disabledReason(v, c.user).isEmpty()) {
                c.error(403, "NO_PERMISSION", "No moments can be made of this video");
            } else {
                String id = "m-" + (moments.size() + 1);
                JSONObject m = o("id", id, "videoId", v.optString("id"), "channelId", v.optString("channelId"),
                        "userId", c.user.optString("id"), "caption", "", "durationMs", 15000,
                        "createdOffsetMinutes", (now() - start) / 60000, "offset", c.body.optLong("offset"),
                        "time", c.body.opt("time"), "streamUrl", c.body.opt("streamUrl"));
                moments.put(id, m);
                JSONObject out = moment(m, c);
                announce("private-" + c.user.optString("id"), "moment-created", o("moment", out));
                c.send(201, data(out));
            }
        } else if (c.is("GET", "slots", "*") && slots.containsKey(c.path[1])) {
            c.send(200, data(slot(slots.get(c.path[1]), c)));
        } else {
            c.error(404, "NOT_FOUND", "No such video or slot");
        }
    }

    // Social: likes on moments and posts

    private void social(Call c) throws Exception {
        if (c.path.length != 3 || !(c.method.equals("POST") || c.method.equals("DELETE"))) {
            c.error(404, "NOT_FOUND", "No such endpoint");
        } else if (c.user == null) {
            c.error(401, "UNAUTHORIZED", "Sign in first");
        } else if (!(c.path[1].equals("moment") ? moments : posts).containsKey(c.path[2])) {
            c.error(404, "NOT_FOUND", "Nothing to like");
        } else {
            Set<String> likers = likers(c.path[1], c.path[2]);
            String me = c.user.optString("id");
            if (c.method.equals("POST")) likers.add(me); else likers.remove(me);
            c.send(c.method.equals("POST") ? 201 : 200,
                    data(o("numberOfLikes", likers.size(), "isLiked", likers.contains(me))));
        }
    }

    // Purchases: products, the purchase queue and Google purchase verification

    private void purchases(Call c) throws Exception {
        if (c.is("GET", "iap", "products")) {
            JSONObject v = videos.get(c.query.get("videoId"));
            if (v == null) {
                c.error(404, "NOT_FOUND", "No such video");
                return;
            }
            String country = c.query.get("country");
            JSONArray offered = new JSONArray();
            for (JSONObject p : products) {
                boolean fits = p.optString("passType").equals("subscription")
                        ? p.optString("channelId").equals(v.optString("channelId"))
                        : v.optString("id").equals(p.optString("videoId"))
                          || (!v.isNull("leagueCommunityId") && v.optString("leagueCommunityId").equals(p.optString("communityId")));
                String where = p.optString("availableInCountry");
                if (fits && (country == null || where.isEmpty() || where.equalsIgnoreCase(country))) offered.put(p);
            }
            c.send(200, data(o("canPlay", c.user != null && entitled(c.user, v), "iapProducts", offered)));
        } else if (c.user == null) {
            c.error(401, "UNAUTHORIZED", "Sign in first");
        } else if (c.is("POST", "purchases", "queue")) {
            if (pendingPurchase(c.user) != null) {
                c.error(403, "PURCHASE_PENDING", "A purchase is already pending");
                return;
            }
            JSONObject entry = o("id", "q-" + (purchaseQueue.size() + 1), "userId", c.user.optString("id"), "status", "pending");
            for (String key : new String[] {"channelId", "productIdentifier", "passType", "videoId", "communityId"}) {
                entry.put(key, c.body.opt(key));
            }
            purchaseQueue.add(entry);
            c.send(201, data(entry));
        } else if (c.is("PUT", "purchases", "queue", "latest")) {
            JSONObject entry = pendingPurchase(c.user);
            if (entry == null) {
                c.error(404, "NOT_FOUND", "No pending purchase");
                return;
            }
            entry.put("status", c.body.optString("status"));
            c.send(200, data(entry));
        } else if (c.is("POST", "iap", "google", "verify")) {
            JSONObject entry = pendingPurchase(c.user);
            JSONObject product = null;
            for (JSONObject p : products) {
                if (p.optString("productIdentifier").equals(c.body.optString("productIdentifier"))) product = p;
            }
            if (product == null || !acceptedPurchaseTokens.contains(c.body.optString("purchaseToken"))) {
                if (entry != null) entry.put("status", "failed");
                c.send(422, o("success", false, "code", "PURCHASE_NOT_VERIFIED", "message", "Purchase could not be verified"));
                return;
            }
            String pass = product.optString("passType");
            String list = pass.equals("subscription") ? "purchasedChannels" : pass.equals("league") ? "purchasedLeagues" : "purchasedVideos";
            String key = pass.equals("subscription") ? "channelId" : pass.equals("league") ? "communityId" : "videoId";
            c.user.getJSONArray(list).put(product.optString(key));
            if (entry != null) entry.put("status", "completed");
            c.send(200, o("success", true));
        } else {
            c.error(404, "NOT_FOUND", "No such endpoint");
        }
    }

    private JSONObject pendingPurchase(JSONObject user) {
        for (int i = purchaseQueue.size() - 1; i >= 0; i--) {
            JSONObject entry = purchaseQueue.get(i);
            if (entry.optString("userId").equals(user.optString("id")) && entry.optString("status").equals("pending")) return entry;
        }
        return null;
    }

    // HLS: master and media playlists of granted streams

    private void hls(Call c) throws Exception {
        String target = grants.get(c.query.get("t"));
        if (c.path.length != 4 || target == null || !target.equals(c.path[1] + "/" + c.path[2])) {
            c.error(403, "NO_PERMISSION", "No grant for this stream");
            return;
        }
        String query = "t=" + c.query.get("t");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (c.path[3].equals("master.m3u8")) {
            for (int bandwidth : new int[] {800000, 2400000}) {
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(bandwidth).append('\n')
                    .append(c.base).append("/hls/").append(target).append("/media.m3u8?").append(query)
                    .append("&bw=").append(bandwidth).append('\n');
            }
        } else if (c.path[3].equals("media.m3u8")) {
            boolean live = c.path[1].equals("slot");
            long first;
            long last;
            if (live) {
                // A window that ends at the live edge; offset=N starts it N segments back.
                long edge = (now() - slotStart(slots.get(c.path[2]))) / 1000 / SEGMENT_SECONDS;
                int back = c.query.containsKey("offset") ? Integer.parseInt(c.query.get("offset")) : 5;
                first = Math.max(0, edge - back);
                last = edge;
            } else {
                first = 0;
                last = (long) Math.ceil(videos.get(c.path[2]).optDouble("duration") / SEGMENT_SECONDS) - 1;
            }
            m3u8.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long i = first; i <= last; i++) {
                m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegment-").append(i).append(".ts?").append(query).append('\n');
            }
            if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        } else {
            c.error(404, "NOT_FOUND", "No such playlist");
            return;
        }
        c.sendText(200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    // Rules

    private boolean signedIn(JSONObject user) {
        return user != null;
    }

    private boolean entitled(JSONObject user, JSONObject video) {
        if (!signedIn(user)) return false;
        JSONObject channel = channels.get(video.optString("channelId"));
        return strings(user.optJSONArray("purchasedVideos")).contains(video.optString("id"))
                || strings(user.optJSONArray("purchasedChannels")).contains(video.optString("channelId"))
                || (!video.isNull("leagueCommunityId") && strings(user.optJSONArray("purchasedLeagues")).contains(video.optString("leagueCommunityId")))
                || video.optBoolean("isFree") || (channel != null && channel.optBoolean("freeVod"));
    }

    /** "" when the user may play the video, else why not. */
    private String disabledReason(JSONObject video, JSONObject user) {
        if (video == null || !video.optString("ingestionStatus").equals("done")) return "NO_VIDEO";
        if (video.optBoolean("geoBlocked")) return "GEO_BLOCKED";
        return entitled(user, video) ? "" : "NO_PERMISSION";
    }

    // Pages of the channel screens: a collection's episodes, hashtags and their feed, comments

    private void pages(Call c) throws Exception {
        JSONArray out = new JSONArray();
        if (c.is("GET", "collections", "*", "videos") && collections.containsKey(c.path[1])) {
            for (JSONObject v : videos.values()) {
                if (v.optString("collectionId").equals(c.path[1])) out.put(o("video", video(v, c)));
            }
        } else if (c.is("GET", "hashtags")) {
            String query = c.query.containsKey("query") ? c.query.get("query").toLowerCase(Locale.US) : "";
            for (String tag : hashtags) {
                if (tag.toLowerCase(Locale.US).startsWith(query)) out.put(o("hashtag", tag));
            }
        } else if (c.is("GET", "hashtags", "*", "feed")) {
            String tag = "#" + c.path[1].toLowerCase(Locale.US);
            for (JSONObject m : moments.values()) {
                if (m.optString("caption").toLowerCase(Locale.US).contains(tag)) {
                    out.put(o("type", "new-moment", "title", o("plain", "New Moment", "markdown", "New **Moment**"),
                            "time", iso(minutes(m, "createdOffsetMinutes")), "moment", moment(m, c)));
                }
            }
            for (JSONObject p : posts.values()) {
                if (p.optString("message").toLowerCase(Locale.US).contains(tag)) {
                    out.put(o("type", "new-post", "title", o("plain", "New Post", "markdown", "New **Post**"),
                            "time", iso(minutes(p, "createdOffsetMinutes")), "post", post(p, c)));
                }
            }
        } else if ((c.is("GET", "moments", "*", "comments") && moments.containsKey(c.path[1]))
                || (c.is("GET", "posts", "*", "comments") && posts.containsKey(c.path[1]))) {
            String key = c.path[0].equals("moments") ? "momentId" : "postId";
            for (JSONObject comment : comments) {
                if (comment.optString(key).equals(c.path[1])) {
                    out.put(o("id", comment.optString("id"), "message", comment.optString("message"), key, c.path[1],
                            "userId", comment.optString("userId"), "createdAt", iso(minutes(comment, "createdOffsetMinutes")),
                            "user", user(users.get(comment.optString("userId")), false)));
                }
            }
        } else {
            c.error(404, "NOT_FOUND", "No such endpoint");
            return;
        }
        c.send(200, data(out));
    }

    private JSONArray channelPosts(JSONObject channel, Call c) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : posts.values()) {
            if (p.optString("channelId").equals(channel.optString("id"))) list.add(p);
        }
        list.sort((a, b) -> Long.compare(minutes(b, "createdOffsetMinutes"), minutes(a, "createdOffsetMinutes")));
        JSONArray out = new JSONArray();
        for (JSONObject p : list) out.put(post(p, c));
        return out;
    }

    private JSONObject post(JSONObject p, Call c) throws JSONException {
        String id = p.optString("id");
        int commentCount = 0;
        for (JSONObject comment : comments) {
            if (comment.optString("postId").equals(id)) commentCount++;
        }
        Set<String> likers = likers("post", id);
        return o("id", id, "channelId", p.optString("channelId"), "title", p.optString("title"), "message", p.optString("message"),
                "createdAt", iso(minutes(p, "createdOffsetMinutes")), "user", user(users.get(p.optString("userId")), false),
                "meta", o("numberOfLikes", likers.size(), "numberOfComments", commentCount),
                "userInfo", o("isLiked", c.user != null && likers.contains(c.user.optString("id"))));
    }

    // Rendering: the API's JSON shapes for the requesting user

    private JSONObject user(JSONObject u, boolean full) throws JSONException {
        JSONObject out = o("id", u.optString("id"), "username", u.optString("username"), "firstName", u.optString("firstName"),
                "lastName", u.optString("lastName"), "avatarUrl", u.optString("avatarUrl"));
        if (full) {
            for (String key : new String[] {"email", "termsAgreedAt", "lastVisitedChannelId", "channels",
                    "purchasedChannels", "purchasedVideos", "purchasedLeagues"}) {
                out.put(key, u.opt(key));
            }
            String agreed = u.isNull("termsAgreedAt") ? "" : u.optString("termsAgreedAt");
            out.put("latestTermsAgreed", !agreed.isEmpty() && agreed.compareTo(termsVersionDate) >= 0);
        }
        return out;
    }

    private JSONObject channel(JSONObject ch, Call c) throws JSONException {
        JSONObject out = new JSONObject(ch.toString());
        String self = c.base + "/channels/" + ch.optString("id");
        // The seed names images by path on this server.
        if (ch.optString("iconUrl").startsWith("/")) out.put("iconUrl", c.base + ch.optString("iconUrl"));
        JSONObject price = ch.optJSONObject("price");
        out.put("price", o("currency", price.opt("currency"), "plans", o("recurringAmount", price.opt("recurringAmount"))));
        out.put("userInfo", o("isPurchased", c.user != null && strings(c.user.optJSONArray("purchasedChannels")).contains(ch.optString("id")),
                "isPlayable", signedIn(c.user)));
        out.put("links", o("self", self, "videos", self + "/videos", "videosCollections", self + "/videos-collections",
                "showcaseVideo", self + "/showcase-video/stream-url", "schedule", self + "/schedule"));
        return out;
    }

    private JSONObject collection(JSONObject col, Call c) throws JSONException {
        return o("id", col.optString("id"), "name", col.optString("name"), "posterUrl", col.optString("posterUrl"),
                "links", o("self", c.base + "/collections/" + col.optString("id"),
                        "videos", c.base + "/collections/" + col.optString("id") + "/videos"));
    }

    private JSONObject video(JSONObject v, Call c) throws JSONException {
        String id = v.optString("id");
        String reason = disabledReason(v, c.user);
        JSONObject out = o("id", id, "channelId", v.optString("channelId"), "title", v.optString("title"),
                "contentType", v.optString("contentType"), "posterUrl", v.optString("posterUrl"), "duration", v.optDouble("duration"),
                "genres", v.optJSONArray("genres"), "metadata", o("description", v.optString("description")),
                "ingestionStatus", v.optString("ingestionStatus"), "isFree", v.optBoolean("isFree"), "ekstraklasaBypass", false,
                "leagueCommunityId", v.opt("leagueCommunityId"), "allowMoments", v.optBoolean("allowMoments"),
                "playableFrom", iso(minutes(v, "playableFromOffsetMinutes")),
                "channel", channel(channels.get(v.optString("channelId")), c),
                "userInfo", o("isPlayable", reason.isEmpty(), "playbackDisabledReason", reason, "position", 0),
                "links", o("self", c.base + "/videos/" + id, "moments", c.base + "/videos/" + id + "/moments",
                        "streamUrl", v.optString("ingestionStatus").equals("done")
                                ? c.base + "/channels/" + v.optString("channelId") + "/videos/" + id + "/stream-url" : ""));
        if (!v.isNull("collectionId")) out.put("collection", collection(collections.get(v.optString("collectionId")), c));
        return out;
    }

    private JSONObject slot(JSONObject s, Call c) throws JSONException {
        long now = now();
        String channelId = s.optString("channelId");
        boolean nextUp = slotStart(s) > now;
        for (JSONObject other : slots.values()) {
            if (other.optString("channelId").equals(channelId) && slotStart(other) > now && slotStart(other) < slotStart(s)) nextUp = false;
        }
        String id = s.optString("id");
        return o("id", id, "channelId", channelId, "type", s.optString("type"),
                "startTime", iso(slotStart(s)), "endTime", iso(slotEnd(s)),
                "meta", o("isNowPlaying", slotStart(s) <= now && now < slotEnd(s), "isNextUp", nextUp,
                        "isLive", s.optString("type").equals("live"), "isPremiere", s.optString("type").equals("premier")),
                "video", video(videos.get(s.optString("videoId")), c), "channel", channel(channels.get(channelId), c),
                "links", o("self", c.base + "/slots/" + id,
                        "streamUrl", slotStart(s) <= now ? c.base + "/channels/" + channelId + "/slots/" + id + "/stream-url" : ""));
    }

    /** The moments, newest first. */
    private JSONArray momentList(List<JSONObject> list, Call c) throws JSONException {
        list.sort((a, b) -> Long.compare(minutes(b, "createdOffsetMinutes"), minutes(a, "createdOffsetMinutes")));
        JSONArray out = new JSONArray();
        for (JSONObject m : list) out.put(moment(m, c));
        return out;
    }

    private JSONObject moment(JSONObject m, Call c) throws JSONException {
        String id = m.optString("id");
        JSONObject v = videos.get(m.optString("videoId"));
        int commentCount = 0;
        for (JSONObject comment : comments) {
            if (comment.optString("momentId").equals(id)) commentCount++;
        }
        Set<String> likers = likers("moment", id);
        return o("id", id, "caption", m.optString("caption"), "createdAt", iso(minutes(m, "createdOffsetMinutes")),
                "duration", m.optLong("durationMs"), "previewImageUrlLandscape", m.optString("previewImageUrlLandscape"),
                "user", user(users.get(m.optString("userId")), false), "video", video(v, c),
                "channel", channel(channels.get(v.optString("channelId")), c),
                "meta", o("numberOfLikes", likers.size(), "numberOfComments", commentCount),
                "userInfo", o("isLiked", c.user != null && likers.contains(c.user.optString("id"))));
    }

    // Realtime: signing private channels, and the events announced on the service

    /** POST /pusher/auth (form socket_id, channel_name): signs a private channel the user may hear. */
    private void realtime(Call c) throws Exception {
        String channel = c.query.getOrDefault("channel_name", "");
        if (!c.is("POST", "pusher", "auth") || pusher == null) {
            c.error(404, "NOT_FOUND", "No such endpoint");
        } else if (c.user == null) {
            c.error(401, "UNAUTHORIZED", "Sign in first");
        } else if (!mayListen(c.user, channel)) {
            c.error(403, "FORBIDDEN", "Not your channel");
        } else {
            c.send(200, o("auth", pusher.auth(c.query.get("socket_id"), channel)));
        }
    }

    /** A user may hear their own private channel and that of a slot they may watch. */
    private boolean mayListen(JSONObject user, String channel) {
        String id = channel.startsWith("private-") ? channel.substring(8) : null;
        JSONObject slot = slots.get(id);
        return user.optString("id").equals(id)
                || slot != null && disabledReason(videos.get(slot.optString("videoId")), user).isEmpty();
    }

    private void announce(String channel, String event, JSONObject data) {
        if (pusher != null) pusher.trigger(channel, event, data.toString());
    }

    /** 0 before a slot starts, 1 on air, 2 after it ends. */
    private int phase(JSONObject slot) {
        return now() < slotStart(slot) ? 0 : now() < slotEnd(slot) ? 1 : 2;
    }

    /**
     * For each slot that went on air or ended since the last check: the channel's schedule
     * changed and its schedule item changed; an ended slot's live event ended.
     */
    private synchronized void announceSchedule() throws Exception {
        Call c = new Call(url());
        for (JSONObject slot : slots.values()) {
            int phase = phase(slot);
            if (slotPhases.put(slot.optString("id"), phase) == phase) continue;
            String channelId = slot.optString("channelId");
            JSONArray schedule = new JSONArray();
            for (JSONObject s : slots.values()) {
                if (s.optString("channelId").equals(channelId)) schedule.put(slot(s, c));
            }
            announce("channel-" + channelId, "schedule-changed", data(schedule));
            announce(channelId, "schedule-item-changed", data(slot(slot, c)));
            if (phase == 2) announce(slot.optString("id"), "live-event-ended", data(slot(slot, c)));
        }
    }

    // Helpers

    private long now() {
        return System.currentTimeMillis();
    }

    /** The time a seed offset in minutes stands for. */
    private long minutes(JSONObject item, String key) {
        return start + item.optLong(key) * 60000L;
    }

    private long slotStart(JSONObject slot) {
        return minutes(slot, "startOffsetMinutes");
    }

    private long slotEnd(JSONObject slot) {
        return slotStart(slot) + slot.optLong("durationMinutes") * 60000L;
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** A new account's record: no name, avatar, terms agreed, followed channels or purchases yet. */
    static JSONObject newUser(String id, String email, String username) throws JSONException {
        return o("id", id, "email", email, "username", username, "firstName", "", "lastName", "", "avatarUrl", "",
                "termsAgreedAt", null, "lastVisitedChannelId", "", "channels", new JSONArray(),
                "purchasedChannels", new JSONArray(), "purchasedVideos", new JSONArray(), "purchasedLeagues", new JSONArray());
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private Set<String> likers(String type, String id) {
        return likes.computeIfAbsent(type + "/" + id, k -> new HashSet<>());
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    private static JSONObject data(Object payload) throws JSONException {
        return new JSONObject().put("data", payload);
    }

    /** An object from key, value pairs; a null value becomes JSON null. */
    private static JSONObject o(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1] != null ? keysAndValues[i + 1] : JSONObject.NULL);
        }
        return json;
    }

    private static void index(JSONObject seed, String key, Map<String, JSONObject> into) {
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) into.put(array.optJSONObject(i).optString("id"), array.optJSONObject(i));
    }

    private static void addAll(JSONArray array, List<JSONObject> into) {
        for (int i = 0; array != null && i < array.length(); i++) into.add(array.optJSONObject(i));
    }

    private static JSONObject readSeed() throws IOException {
        try (InputStream in = OZApiServer.class.getResourceAsStream("/oz-seed.json")) {
            return new JSONObject(read(in));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    interface Handler {
        void handle(Call call) throws Exception;
    }

    /** Runs one request under the server's lock; a failing handler answers 500. */
    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Call call = new Call(exchange);
        try {
            synchronized (this) {
                call.user = users.get(tokens.get(call.bearer()));
                if (call.user == null) call.user = OZFirebaseUsers.userOf(call.bearer(), users);
                handler.handle(call);
            }
        } catch (Exception e) {
            call.sendText(500, "application/json", "{\"code\":\"SERVER_ERROR\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** One request: its method, path segments, query, JSON body and requesting user. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final String base;
        final JSONObject body;
        JSONObject user;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            addPairs(exchange.getRequestURI().getRawQuery());
            base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String text = read(exchange.getRequestBody());
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // A form body (the realtime auth) joins the query's fields.
                addPairs(text);
            }
            body = json;
        }

        /** Adds the decoded fields of a form-encoded text (a query or a form body) to query. */
        private void addPairs(String form) throws IOException {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** What the server renders on its own (announcements): seen by no one signed in. */
        Call(String base) {
            exchange = null;
            method = "";
            path = new String[0];
            this.base = base;
            body = new JSONObject();
        }

        String bearer() {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        /** Whether the request is method on exactly these segments; "*" matches any one. */
        boolean is(String method, String... segments) {
            if (!this.method.equals(method) || path.length != segments.length) return false;
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].equals("*") && !segments[i].equals(path[i])) return false;
            }
            return true;
        }

        void send(int code, JSONObject json) throws IOException {
            sendText(code, "application/json", json != null ? json.toString() : null);
        }

        void error(int code, String errorCode, String message) throws Exception {
            send(code, o("code", errorCode, "message", message));
        }

        void sendText(int code, String type, String text) throws IOException {
            sendBytes(code, type, text != null ? text.getBytes("UTF-8") : null);
        }

        void sendBytes(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes != null ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) out.write(bytes);
            }
        }
    }
}
