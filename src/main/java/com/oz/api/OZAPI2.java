package com.oz.api;

import com.androidquery.callback.AjaxStatus;
import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.Comments;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.Hashtags;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Moment;
import com.oz.api.data.Moments;
import com.oz.api.data.Notifications;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.api.data.Slot;
import com.oz.api.data.Slots;
import com.oz.api.data.StreamUrl;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.data.Videos;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The blocking REST client of the API, called from AsyncTasks and worker threads. Every call
 * sends the session's access token from OZDataSingleton2 as a Bearer header, and the calls that
 * change the user put the updated user back into the singleton, where callers read it.
 *
 * The API's address is the system property oz.api.url (for example http://127.0.0.1:8080); links
 * the API returns are absolute and used as they are.
 */
public final class OZAPI2 {
	private static final String TAG = OZAPI2.class.getSimpleName();

	/** The setting that holds the API's base URL. */
	public static final String BASE_URL_PROPERTY = "oz.api.url";

	private OZAPI2() {
	}

	/**
	 * The API's base URL without a trailing slash, or "" when none is set.
	 */
	public static String getBaseUrl() {
		String url = System.getProperty(BASE_URL_PROPERTY, "");
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	// Account and session

	/**
	 * Returns the API token for the credentials, or null when they are wrong or the call fails.
	 */
	public static String createAccessToken(String email, String password) {
		OZResponseData response = request("POST", "/tokens", json("email", email, "password", password));
		JSONObject data = response.getJsonData().optJSONObject("data");
		return response.isSuccessResponse() && data != null ? data.optString("accessToken", null) : null;
	}

	/**
	 * Creates an account. The API answers 201 on success; any other status carries the reason in
	 * getErrorMessage().
	 */
	public static OZResponseData registerUser(String email, String password, String termsAgreedAt) {
		return request("POST", "/users", json("email", email, "password", password, "termsAgreedAt", termsAgreedAt));
	}

	/**
	 * The app's state for this platform and version code (forceUpdate, maintenance, available,
	 * promotion), as the server judges it for the session's user; null when the call failed.
	 */
	public static JSONObject getAppStatus(int versionCode) {
		OZResponseData response = request("GET", "/app/status?platform=android&version=" + versionCode, null);
		return response.isSuccessResponse() ? response.getJsonData().optJSONObject("data") : null;
	}

	/**
	 * Loads the user of the session's token into OZDataSingleton2.
	 */
	public static Boolean authenticateUser() {
		return storeUser(request("GET", "/users/me", null));
	}

	/**
	 * The user registered with the email, or null.
	 */
	public static User getUserWithEmail(String email) {
		OZResponseData response = request("GET", "/users?email=" + encode(email), null);
		JSONArray users = response.getJsonData().optJSONArray("data");
		if (!response.isSuccessResponse() || users == null || users.length() == 0) {
			return null;
		}
		return new User().parse(users.optJSONObject(0), false, null);
	}

	/**
	 * Asks the API to send a password reset email for app (the flavour) that leads back to
	 * redirectUrl. Throws when the API refuses.
	 */
	public static void forgotPassword(String email, String app, String redirectUrl) throws IOException {
		OZResponseData response = request("POST", "/users/password-reset",
				json("email", email, "app", app, "redirectUrl", redirectUrl));
		if (!response.isSuccessResponse()) {
			throw new IOException(response.getErrorMessage());
		}
	}

	public static Boolean updateTermsAgreedAt(String termsAgreedAt) {
		return updateUser("termsAgreedAt", termsAgreedAt);
	}

	public static Boolean updateFirstName(String firstName) {
		return updateUser("firstName", firstName);
	}

	public static Boolean updateLastName(String lastName) {
		return updateUser("lastName", lastName);
	}

	public static Boolean setLastVisitedChannel(String channelId) {
		return updateUser("lastVisitedChannelId", channelId);
	}

	/**
	 * False when the current password is wrong or the new one is refused.
	 */
	public static Boolean changePassword(String currentPassword, String newPassword) {
		return request("PUT", "/users/me/password",
				json("currentPassword", currentPassword, "newPassword", newPassword)).isSuccessResponse();
	}

	// Channels and content

	public static Channel getChannelById(String id) {
		OZResponseData response = request("GET", "/channels/" + encode(id), null);
		return response.isSuccessResponse() ? new Channel().parse(response.getJsonData(), true) : null;
	}

	/**
	 * The channels the user follows; never null, with getError() set when the call failed.
	 */
	public static Channels getUserChannels() {
		return new Channels().parse(request("GET", "/users/me/channels", null));
	}

	/**
	 * The channels of a type (such as SPORT); never null, with getError() set when the call failed.
	 */
	public static Channels getPortalChannels(String type) {
		return new Channels().parse(request("GET", "/channels?type=" + encode(type), null));
	}

	/**
	 * The channel's videos, newest first, or null when the call failed.
	 */
	public static Videos getLatestVideos(String channelId) {
		OZResponseData response = request("GET", "/channels/" + encode(channelId) + "/videos?sort=latest", null);
		return response.isSuccessResponse() ? new Videos().parse(response) : null;
	}

	/**
	 * Never null, with getError() set when the call failed.
	 */
	public static CombinedVideoObjects getCombinedVideosUsingUrl(String url) {
		return new CombinedVideoObjects().parse(request("GET", url, null));
	}

	public static Video getSingleVideoUsingUrl(String url) {
		OZResponseData response = request("GET", url, null);
		return response.isSuccessResponse() ? new Video().parse(response.getJsonData(), true) : null;
	}

	public static Slot getSingleSlotUsingUrl(String url) {
		OZResponseData response = request("GET", url, null);
		return response.isSuccessResponse() ? new Slot().parse(response.getJsonData(), true) : null;
	}

	public static Moments getMomentsUsingUrl(String url) {
		OZResponseData response = request("GET", url, null);
		return response.isSuccessResponse() ? new Moments().parse(response) : null;
	}

	/**
	 * The channel's home feed (now playing, upcoming, recent videos, latest posts); never null.
	 */
	public static FeedObjects getChannelFeed(String channelId) {
		return new FeedObjects().parseV2(request("GET", "/channels/" + encode(channelId) + "/feed", null), false);
	}

	/**
	 * The channel's posts, newest first, as feed objects; never null.
	 */
	public static FeedObjects getChannelPosts(String channelId) {
		return new FeedObjects().parsePostsAsFeedObjects(request("GET", "/channels/" + encode(channelId) + "/posts", null));
	}

	/**
	 * The slots at url (a channel's schedule link with its query), or null when the call failed.
	 */
	public static Slots getSlotsUsingUrl(String url) {
		OZResponseData response = request("GET", url, null);
		return response.isSuccessResponse() ? new Slots().parse(response) : null;
	}

	/**
	 * The hashtags that start with query, or null when the call failed.
	 */
	public static Hashtags searchHashtags(String query) {
		OZResponseData response = request("GET", "/hashtags?query=" + encode(query), null);
		return response.isSuccessResponse() ? new Hashtags().parse(response) : null;
	}

	/**
	 * The feed of a hashtag (without its '#'); never null.
	 */
	public static FeedObjects getHashtagFeed(String hashtag) {
		return new FeedObjects().parse(request("GET", "/hashtags/" + encode(hashtag) + "/feed", null));
	}

	/**
	 * The comments of a moment or post, oldest first; never null.
	 */
	public static Comments getComments(OZSocialObject socialObject) {
		String path = socialObject instanceof Post ? "/posts/" + encode(((Post) socialObject).getId())
				: "/moments/" + encode(((Moment) socialObject).getId());
		return new Comments().parse(request("GET", path + "/comments", null));
	}

	/**
	 * The signed-in user's notifications, newest first; never null.
	 */
	public static Notifications getNotifications() {
		return new Notifications().parse(request("GET", "/users/me/notifications", null));
	}

	/**
	 * Creates a moment of the video at the offset (ms) of the stream it was clipped from; time is
	 * the wall-clock time of that position for a live video, else null. Returns the stored moment,
	 * or null.
	 */
	public static Moment createMoment(Video video, String streamUrl, long offset, String time) {
		JSONObject body = json("streamUrl", streamUrl, "time", time, "offset", String.valueOf(offset));
		OZResponseData response = request("POST", video.getLinks().getMoments(), body);
		return response.isSuccessResponse() ? new Moment().parse(response.getJsonData(), true) : null;
	}

	// Playback

	/**
	 * The stream granted at url, or null when the API refuses it (no permission, expired, geo
	 * blocked, no video) or the call fails.
	 */
	public static StreamUrl getStreamUrlUsingUrl(String url) {
		OZResponseData response = request("GET", url, null);
		return response.isSuccessResponse() ? new StreamUrl().parse(response.getJsonData(), true) : null;
	}

	// Social

	public static Boolean likeCard(String cardType, String id) {
		return request("POST", "/likes/" + encode(cardType) + "/" + encode(id), null).isSuccessResponse();
	}

	public static Boolean unlikeCard(String cardType, String id) {
		return request("DELETE", "/likes/" + encode(cardType) + "/" + encode(id), null).isSuccessResponse();
	}

	/**
	 * The signed-in user's home feed: the latest moments of the channels the user follows, newest
	 * first, as feed objects; never null.
	 */
	public static FeedObjects getHomeFeed() {
		return new FeedObjects().parseV2(request("GET", "/users/me/feed", null), true);
	}

	/**
	 * The moments the user created, newest first, or null when the call failed.
	 */
	public static Moments getUserMoments(String userId) {
		OZResponseData response = request("GET", "/users/" + encode(userId) + "/moments", null);
		return response.isSuccessResponse() ? new Moments().parse(response) : null;
	}

	// Purchases

	/**
	 * The Google Play products offered for the video, limited to a country when one is given, or
	 * null when the call fails.
	 */
	public static IapProductsResponse getGoogleProducts(String videoId, String country) {
		String path = "/iap/products?platform=google&videoId=" + encode(videoId);
		if (country != null && !country.isEmpty()) {
			path += "&country=" + encode(country);
		}
		OZResponseData response = request("GET", path, null);
		return response.isSuccessResponse() ? IapProductsResponse.parse(response.getJsonData()) : null;
	}

	/**
	 * Queues a purchase before the Google flow starts. Returns the HTTP status: 2xx when queued,
	 * 403 when one is already pending, AjaxStatus.NETWORK_ERROR when no answer came.
	 */
	public static Integer postQueuePurchase(String channelId, String productIdentifier, String passType,
			String videoId, String communityId) {
		return request("POST", "/purchases/queue", json("channelId", channelId, "productIdentifier", productIdentifier,
				"passType", passType, "videoId", videoId, "communityId", communityId)).getStatus().getCode();
	}

	/**
	 * Sets the status (such as "failed" or "userCancelled") of the latest pending purchase.
	 */
	public static Boolean patchQueuePurchase(String status) {
		return request("PUT", "/purchases/queue/latest", json("status", status)).isSuccessResponse();
	}

	/**
	 * Has the API verify a Google purchase. Never null: the code is the HTTP status and the error
	 * message the body's message; isStatus() tells whether the purchase was verified.
	 */
	public static InAppStatusResponse getGoogleInAppPurchaseStatus(String purchaseToken, String userId, String channelId,
			String productIdentifier, String key, IapProduct product, String packageName, String price, String currency) {
		JSONObject body = json("purchaseToken", purchaseToken, "userId", userId, "channelId", channelId,
				"productIdentifier", productIdentifier, "key", key, "packageName", packageName, "price", price,
				"currency", currency);
		if (product != null) {
			put(body, "passType", product.getPassType(), "videoId", product.getVideoId(), "communityId",
					product.getCommunityId());
		}
		OZResponseData response = request("POST", "/iap/google/verify", body);
		InAppStatusResponse status = InAppStatusResponse.parse(response);
		if (status == null) {
			status = new InAppStatusResponse();
		}
		status.setCode(response.getStatus().getCode());
		status.setErrorMessage(response.getErrorMessage());
		return status;
	}

	// Helpers

	private static Boolean updateUser(String key, String value) {
		return storeUser(request("PUT", "/users/me", json(key, value)));
	}

	/**
	 * Puts the user of a successful {"data":user} response into the singleton.
	 */
	private static Boolean storeUser(OZResponseData response) {
		if (!response.isSuccessResponse()) {
			return false;
		}
		OZDataSingleton2.getInstance().setUser(new User().parse(response.getJsonData(), true, null));
		return true;
	}

	private static JSONObject json(String... keysAndValues) {
		return put(new JSONObject(), keysAndValues);
	}

	private static JSONObject put(JSONObject json, String... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1] != null ? keysAndValues[i + 1] : JSONObject.NULL);
			}
		} catch (Exception e) {
		}
		return json;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value != null ? value : "", "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Sends one request and reads the whole answer. urlOrPath is an absolute URL, or a path under
	 * the base URL. A request that gets no answer gives AjaxStatus.NETWORK_ERROR.
	 */
	private static OZResponseData request(String method, String urlOrPath, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			String url = urlOrPath != null && urlOrPath.startsWith("/") ? getBaseUrl() + urlOrPath : urlOrPath;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept", "application/json");
			String token = OZDataSingleton2.getInstance().getAccessToken();
			if (token != null && !token.isEmpty()) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new OZResponseData(code, connection.getResponseMessage(), read(in));
		} catch (Exception e) {
			return new OZResponseData(AjaxStatus.NETWORK_ERROR, "Network error", null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
