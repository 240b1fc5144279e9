/*
 * Each test starts a fresh replacement API server on a free port, points OZAPI2 at it through the
 * base-URL property, and clears the data singleton so no user or token carries over from an
 * earlier test. Tests call OZAPI2's static methods directly and drive the app's AsyncTasks through
 * run, which waits for each task and then idles the main looper so listener callbacks have fired.
 * signIn stores a token and authenticates, which fills the singleton's user. recorder turns
 * callbacks into strings so their order can be compared as one list.
 */
package com.oz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.Comment;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.api.data.OZError;
import com.oz.api.data.Slot;
import com.oz.api.data.StreamUrl;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.mobile.task.OZPostIapStatusTask;
import com.oz.mobile.task.OZPostQueuePurchaseTask;
import com.oz.mobile.task.PlayerExoTasksListener;
import com.oz.stubs.OZApiServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OZAPI2's call groups against the replacement API server, and the error paths callers branch on. */
@RunWith(RobolectricTestRunner.class)
public class OZAPI2Test {

    /**
     * The club channel's id as the replacement server knows it. Later tests use it to read its
     * name, its price and its stream entitlements.
     */
    private static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    private OZApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and url() reports the address it actually
        // bound.
        server = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, server.url());
        // Without this, a user or token from the previous test would still count as signed in.
        OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountRegistersSignsInAndKeepsTheSingletonUserCurrent() throws Exception {
        OZResponseData registered = OZAPI2.registerUser("new@example.com", "longpass1", "2024-06-01T00:00:00.000Z");
        assertEquals(201, registered.getStatus().getCode());
        // The same address in upper case is refused with 409, so registration compares emails
        // without regard to case.
        OZResponseData taken = OZAPI2.registerUser("NEW@example.com", "longpass1", "2024-06-01T00:00:00.000Z");
        assertEquals(409, taken.getStatus().getCode());
        assertEquals("This email is already registered", taken.getErrorMessage());

        // Wrong credentials give a null token, not an exception.
        assertNull(OZAPI2.createAccessToken("new@example.com", "wrongpass"));
        signIn("new@example.com", "longpass1");
        assertEquals("new@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        assertTrue(OZDataSingleton2.getInstance().getUser().getLatestTermsAgreed());

        assertTrue(OZAPI2.updateFirstName("Nia"));
        assertTrue(OZAPI2.setLastVisitedChannel(CLUB));
        assertEquals("Nia", OZDataSingleton2.getInstance().getUser().getFirstName());
        assertEquals(CLUB, OZDataSingleton2.getInstance().getUser().getLastVisitedChannelId());

        assertFalse(OZAPI2.changePassword("wrongpass", "newpass22"));
        assertTrue(OZAPI2.changePassword("longpass1", "newpass22"));
        // After the change, the old password no longer yields a token.
        assertNull(OZAPI2.createAccessToken("new@example.com", "longpass1"));
        assertNotNull(OZAPI2.createAccessToken("new@example.com", "newpass22"));

        assertNotNull(OZAPI2.getUserWithEmail("new@example.com"));
        assertNull(OZAPI2.getUserWithEmail("nobody@example.com"));
        // A known email returns normally, while an unknown one throws IOException, which the try
        // block expects.
        OZAPI2.forgotPassword("new@example.com", "taekwondo", "");
        try {
            OZAPI2.forgotPassword("nobody@example.com", "taekwondo", "");
            throw new AssertionError("an unknown email must fail");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void channelsAndVideosFollowLinksFromTheServer() {
        // Without a token, the call returns a Channels object that carries a 401 error instead of
        // throwing. Portal channels need no sign-in.
        Channels anonymous = OZAPI2.getUserChannels();
        assertEquals(401, anonymous.getError().getStatusCode());
        assertEquals(2, OZAPI2.getPortalChannels("SPORT").getChannels().size());

        signIn("ana@example.com", "secret123");
        Channels mine = OZAPI2.getUserChannels();
        assertNull(mine.getError());
        assertEquals(2, mine.getChannels().size());

        Channel club = OZAPI2.getChannelById(CLUB);
        assertEquals("Taekwondo Club", club.getName());
        assertEquals(Double.valueOf(4.99), club.getPrice().getPlans().getRecurringAmount());
        assertNull(OZAPI2.getChannelById("missing"));

        // Latest videos come newest first, so v-3 is at the front and v-1 at the end.
        List<Video> latest = OZAPI2.getLatestVideos(CLUB).getVideos();
        assertEquals("v-3", latest.get(0).getId());
        assertEquals("v-1", latest.get(latest.size() - 1).getId());

        // The browse list mixes entries: the first holds a collection, the second a plain video.
        CombinedVideoObjects browse = OZAPI2.getCombinedVideosUsingUrl(club.getLinks().getVideosCollections());
        assertEquals("Season 2024", browse.getObjects().get(0).getCollection().getName());
        assertEquals("v-3", browse.getObjects().get(1).getVideo().getId());

        // The second latest video is read through its own self link. For this user its playback is
        // disabled with the reason NO_PERMISSION.
        Video video = OZAPI2.getSingleVideoUsingUrl(latest.get(1).getLinks().getSelf());
        assertEquals("The final", video.getTitle());
        assertEquals("NO_PERMISSION", video.getUserInfo().getPlaybackDisabledReason());

        // Index 1 of the moments list is m-1, which carries two comments.
        Moment moment = OZAPI2.getMomentsUsingUrl(latest.get(2).getLinks().getMoments()).getMoments().get(1);
        assertEquals("m-1", moment.getId());
        assertEquals(2, moment.getMeta().getNumberOfComments());
    }

    @Test
    public void likesCountPerUser() {
        signIn("ana@example.com", "secret123");
        // The moments link is taken from the video itself, so later reads follow the link the
        // server gave.
        String moments = OZAPI2.getSingleVideoUsingUrl(server.url() + "/videos/v-1").getLinks().getMoments();
        assertTrue(OZAPI2.likeCard("moment", "m-1"));
        assertTrue(OZAPI2.likeCard("moment", "m-1"));
        Moment liked = OZAPI2.getMomentsUsingUrl(moments).getMoments().get(1);
        assertEquals(2, liked.getMeta().getNumberOfLikes());
        assertTrue(liked.getUserInfo().isLiked());

        assertTrue(OZAPI2.unlikeCard("moment", "m-1"));
        assertEquals(1, OZAPI2.getMomentsUsingUrl(moments).getMoments().get(1).getMeta().getNumberOfLikes());
        // Liking an unknown card returns false rather than throwing.
        assertFalse(OZAPI2.likeCard("moment", "missing"));
    }

    @Test
    public void streamUrlsFollowEntitlementsAndLeadToPlaylists() throws Exception {
        Video free = OZAPI2.getSingleVideoUsingUrl(server.url() + "/videos/v-1");
        // The VOD stream-url link is built from the video's own channel and id. An anonymous
        // caller gets null for it.
        String vod = free.generateStreamUrl(false, free.getChannelId(), free.getId());
        assertNull("anonymous users get no stream", OZAPI2.getStreamUrlUsingUrl(vod));

        signIn("ana@example.com", "secret123");
        // The stream URL points to a master playlist. Its third line is the first variant's
        // STREAM-INF tag, and the fourth line is that variant's URL.
        String master = fetch(OZAPI2.getStreamUrlUsingUrl(vod).getUrl());
        String[] lines = master.split("\n");
        assertTrue(lines[2].startsWith("#EXT-X-STREAM-INF:BANDWIDTH=800000"));
        // The variant URL already carries a query string, so the offset is appended with &. A VOD
        // media playlist ends with ENDLIST and lists 30 segments.
        String media = fetch(lines[3] + "&offset=3");
        assertTrue(media.endsWith("#EXT-X-ENDLIST\n"));
        // Splitting on #EXTINF gives one more piece than there are tags, so subtracting 1 counts
        // the segments.
        assertEquals(30, media.split("#EXTINF").length - 1);

        // This user has no right to v-2 in the club, so the stream URL is null.
        assertNull(OZAPI2.getStreamUrlUsingUrl(free.generateStreamUrl(false, CLUB, "v-2")));
        Slot now = OZAPI2.getSingleSlotUsingUrl(server.url() + "/slots/s-2");
        assertTrue(now.getMeta().isNowPlaying());
        assertNull("a live slot needs the club pass", OZAPI2.getStreamUrlUsingUrl(now.getLinks().getStreamUrl()));
        Slot next = OZAPI2.getSingleSlotUsingUrl(server.url() + "/slots/s-3");
        assertTrue(next.getMeta().isNextUp());
        // A slot that is next up carries an empty stream-url link rather than null.
        assertEquals("", next.getLinks().getStreamUrl());

        // The token is swapped for that of a second user who holds the club pass. Only the token
        // changes here, and that is enough for the stream-url request.
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken("ben@example.com", "secret456"));
        // A live media playlist has no ENDLIST, and from offset 3 it holds a window of 4 segments.
        String live = fetch(fetch(OZAPI2.getStreamUrlUsingUrl(now.getLinks().getStreamUrl()).getUrl()).split("\n")[3] + "&offset=3");
        assertFalse(live.contains("#EXT-X-ENDLIST"));
        assertEquals(4, live.split("#EXTINF").length - 1);
    }

    @Test
    public void purchaseVerifiesOnlyAnAcceptedTokenAndThenGrantsTheStream() throws Exception {
        signIn("ana@example.com", "secret123");
        // Passing an empty country and passing FR both list products, and FR gives two of them.
        IapProductsResponse offer = OZAPI2.getGoogleProducts("v-2", "");
        assertFalse(offer.getData().getCanPlay());
        IapProduct single = null;
        // Keeps the last product whose pass type is single.
        for (IapProduct product : offer.getData().getIapProducts()) {
            if (product.getPassType().equals("single")) single = product;
        }
        assertEquals(2, OZAPI2.getGoogleProducts("v-2", "FR").getData().getIapProducts().size());

        Channel club = OZAPI2.getChannelById(CLUB);
        List<String> calls = new ArrayList<>();
        PlayerExoTasksListener listener = recorder(calls);
        // Queuing the same purchase twice reports true the first time and pending the second time,
        // as the recorded calls show.
        run(new OZPostQueuePurchaseTask(listener), club.getId(), single.getProductIdentifier(), single.getPassType(),
                single.getVideoId(), single.getCommunityId());
        run(new OZPostQueuePurchaseTask(listener), club.getId(), single.getProductIdentifier(), single.getPassType(),
                single.getVideoId(), single.getCommunityId());
        // Patching the queued purchase once succeeds, and the next patch returns false.
        assertTrue(OZAPI2.patchQueuePurchase("userCancelled"));
        assertFalse(OZAPI2.patchQueuePurchase("failed"));

        // The arguments in the order consumeIapProduct passes them.
        String[] consume = {"token-1", single.getCommunityId(), single.getProductIdentifier(), "com.oz.eon", "1,99 €", "EUR"};
        // Before the server accepts token-1, the status post gets 422 with a false result. After
        // acceptance, the same arguments get 200 with true.
        run(new OZPostIapStatusTask(club, single, listener), consume);
        server.acceptPurchaseToken("token-1");
        run(new OZPostIapStatusTask(club, single, listener), consume);
        assertEquals("[onPostQueuePurchase true, onPostQueuePurchasePending, onInAppStatusResponseError 422 false,"
                + " onInAppStatusResponse 200 true]", calls.toString());

        // Authenticating again reloads the user, whose purchased videos now include v-2, and the
        // stream URL for v-2 is then granted.
        assertTrue(OZAPI2.authenticateUser());
        assertTrue(OZDataSingleton2.getInstance().getUser().getPurchasedVideos().contains("v-2"));
        assertNotNull(OZAPI2.getStreamUrlUsingUrl(server.url() + "/channels/" + CLUB + "/videos/v-2/stream-url"));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheFailureBranches() throws Exception {
        signIn("ana@example.com", "secret123");
        Channel club = OZAPI2.getChannelById(CLUB);
        // The club is read before the server stops, so its links stay usable while every request
        // to them fails.
        server.stop();

        OZError error = OZAPI2.getUserChannels().getError();
        // When no response arrives, the error carries a negative status code.
        assertTrue(error.getStatusCode() < 0);
        assertNull(OZAPI2.getStreamUrlUsingUrl(club.getLinks().getShowcaseVideo()));
        assertFalse(OZAPI2.updateLastName("Lee"));
        // A failed update leaves the singleton's last name as the server last sent it.
        assertEquals("Kim", OZDataSingleton2.getInstance().getUser().getLastName());

        List<String> calls = new ArrayList<>();
        // A null community id is passed on purpose. Both tasks end in their failure callbacks: a
        // false queue result and a server-error callback.
        run(new OZPostQueuePurchaseTask(recorder(calls)), club.getId(), "video_v2", "single", "v-2", null);
        run(new OZPostIapStatusTask(club, new IapProduct(), recorder(calls)), "t", "k", "video_v2", "p", "1", "EUR");
        assertEquals("[onPostQueuePurchase false, onInAppStatusResponseServerError]", calls.toString());
    }

    @Test
    public void aCommentKeepsItsUnsetDatesThroughAParcel() {
        String moments = OZAPI2.getSingleVideoUsingUrl(server.url() + "/videos/v-1").getLinks().getMoments();
        // Comments are fetched for a moment object, here m-1 from the free video.
        Comment comment = OZAPI2.getComments(OZAPI2.getMomentsUsingUrl(moments).getMoments().get(1)).getComments().get(0);
        assertNull(comment.getDeletedAt());

        // Unset dates must come back null after the round trip, not as some default value.
        Comment copy = parcelled(comment, Comment.CREATOR);
        assertNull(copy.getDeletedAt());
        assertNull(copy.getUpdatedAt());
        assertEquals(comment.getCreatedAt(), copy.getCreatedAt());
    }

    @Test
    public void aChannelFeedEntryKeepsItsContentThroughAParcel() {
        FeedObject entry = null;
        // Picks the first entry of type new-video in the channel feed.
        for (FeedObject object : OZAPI2.getChannelFeed(CLUB).getObjects()) {
            if (entry == null && "new-video".equals(object.getType())) entry = object;
        }

        FeedObject copy = parcelled(entry, FeedObject.CREATOR);
        assertEquals("new-video", copy.getType());
        assertEquals(entry.getTitle().getPlain(), copy.getTitle().getPlain());
        assertEquals(entry.getTime(), copy.getTime());
        assertEquals(entry.getVideo().getId(), copy.getVideo().getId());
        assertTrue(copy.isSingle());
        // A single feed entry lists itself as its only item, and that stays true after the copy.
        assertSame(copy, copy.getItems().get(0));
    }

    /**
     * Writes the object into a Parcel, rewinds to position 0 so reading starts at the first
     * written value, and rebuilds it with the creator. The finally block recycles the parcel even
     * if rebuilding throws.
     */
    private static <T extends Parcelable> T parcelled(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Bad credentials give a null token, and the assertion on authenticateUser then fails.
     */
    private static void signIn(String email, String password) {
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken(email, password));
        assertTrue(OZAPI2.authenticateUser());
    }

    @SafeVarargs
    private static <T> void run(AsyncTask<T, ?, ?> task, T... args) throws Exception {
        task.execute(args).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener that records each callback with its flag, or the IAP status code and result. */
    private static PlayerExoTasksListener recorder(List<String> calls) {
        // A dynamic proxy implements every listener method the same way: it records the method
        // name and its first argument, and returns null. An InAppStatusResponse argument is
        // reduced to its code and status flag, so for example 422 false.
        return (PlayerExoTasksListener) Proxy.newProxyInstance(PlayerExoTasksListener.class.getClassLoader(),
                new Class<?>[] {PlayerExoTasksListener.class}, (proxy, method, args) -> {
                    Object arg = args == null ? null : args[0];
                    if (arg instanceof com.oz.api.data.InAppStatusResponse) {
                        com.oz.api.data.InAppStatusResponse status = (com.oz.api.data.InAppStatusResponse) arg;
                        arg = status.getCode() + " " + status.isStatus();
                    }
                    calls.add(method.getName() + (arg == null ? "" : " " + arg));
                    return null;
                });
    }

    /**
     * The delimiter \A matches only at the start of input, so next returns the whole body as one
     * string.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
