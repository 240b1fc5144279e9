/*
 * Exercises the Rollout feature-flag client against a local RolloutConfigServer that each test
 * starts and that the server-URL system property points to. The tests cover flags taking served
 * values and overrides from the flags screen, signature and app-key checks on the signed envelope,
 * reading the signed date as UTC, applying a stored configuration before the network answer, and
 * expression parsing. Asynchronous results are awaited by polling, either on the server's request
 * log and flag values or on a Recorder that collects fetcher callbacks.
 */
package io.rollout;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oz.eon.R;
import com.oz.mobile.util.featureFlags.OZCDNFeatureFlagsContainer;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;
import com.oz.stubs.RolloutConfigServer;

import io.rollout.android.Rox;
import io.rollout.android.activities.FlagsListActivity;
import io.rollout.android.client.RoxOptions;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.client.Core;
import io.rollout.client.Environment;
import io.rollout.client.FetcherError;
import io.rollout.client.FetcherStatus;
import io.rollout.configuration.BUID;
import io.rollout.configuration.CacheConfiguration;
import io.rollout.configuration.Configuration;
import io.rollout.configuration.ConfigurationFactory;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.events.Pubsub;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.io.ObjectsArchive;
import io.rollout.networking.Response;
import io.rollout.networking.URLBuilder;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.reporting.ErrorReporter;
import io.rollout.roxx.Parser;
import io.rollout.security.SignatureVerifier;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RolloutTest {
    private RolloutConfigServer server;
    private String previousServerUrl;

    @Before
    public void startServer() throws Exception {
        server = RolloutConfigServer.withDefaultConfiguration();
        server.start(0);
        // setProperty returns the old value; stopServer puts it back, or clears the property when
        // there was none, so later tests do not reach a stopped server.
        previousServerUrl = System.setProperty(URLBuilder.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        if (previousServerUrl != null) {
            System.setProperty(URLBuilder.SERVER_URL_PROPERTY, previousServerUrl);
        } else {
            System.clearProperty(URLBuilder.SERVER_URL_PROPERTY);
        }
    }

    @Test
    public void flagsTakeTheServedValuesAndTheFlagsScreenOverridesThem() throws Exception {
        final OZFeaturesFeatureFlagsContainter features = OZFeaturesFeatureFlagsContainter.getInstance();
        final OZCDNFeatureFlagsContainer cdn = OZCDNFeatureFlagsContainer.getInstance();
        // A non-null Core means the app's start already set up Rox; registering the containers
        // again then throws IllegalArgumentException, which is ignored.
        boolean startedByApp = Core.getInstance() != null;
        try {
            Core.register("features", features);
            Core.register("cdn", cdn);
        } catch (IllegalArgumentException registeredByApp) {
        }
        Rox.setup(RuntimeEnvironment.getApplication());
        if (startedByApp) {
            // When Rox was already running, setup is called again so that this server also gets a
            // configuration request.
            Core.getInstance().getClient().setup(false);
        }
        // An earlier test may have left these values, so the fetch from this server is awaited too.
        await(() -> server.requests().size() >= 2 && !features.newAndroidFeed.isEnabled() && cdn.p2pServer.getValue().equals("peer5"));
        List<String> requests = server.requests();
        // The log holds one line per request, ending in its status: the first got 404, and the
        // second asked for the oz-android configuration.
        assertTrue(requests.get(0), requests.get(0).endsWith(" 404"));
        assertTrue(requests.get(1), requests.get(1).startsWith("GET /device/get_configuration/oz-android/"));

        // Once no experiment names the flag it gives its default.
        server.setConfiguration(configuration().replace("cdn.p2pServer", "cdn.retired"));
        Core.getInstance().getClient().setup(false);
        await(() -> cdn.p2pServer.getValue().equals("none"));

        FlagsListActivity activity = Robolectric.setupActivity(FlagsListActivity.class);
        ListView list = activity.findViewById(R.id.flagList);
        ListAdapter adapter = list.getAdapter();
        int row = 0;
        // Scans the adapter for the flag's row; if the flag were absent, getItem would eventually
        // fail past the end.
        while (!"cdn.p2pServer".equals(adapter.getItem(row))) {
            row++;
        }
        // The value button opens a choice dialog, and item 1 sets the override to "streamroot".
        adapter.getView(row, null, list).findViewById(R.id.flagValueButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("streamroot", cdn.p2pServer.getValue());
        // A fresh view for the same row opens the dialog again, and item 3 gives "none", replacing
        // the earlier override.
        adapter.getView(row, null, list).findViewById(R.id.flagValueButton).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("none", cdn.p2pServer.getValue());
    }

    @Test
    public void onlyTheServersSignatureForThisAppIsTaken() throws Exception {
        ConfigurationFactory factory = new ConfigurationFactory(new SignatureVerifier(), "oz-android");
        byte[] signed = server.envelope("oz-android");
        // An untouched envelope for this app key verifies and yields its three experiments.
        assertEquals(3, factory.build(new Response(200, null, signed)).getExperiments().size());
        // Swapping a value inside the signed bytes breaks the signature, so build throws
        // SecurityException.
        final byte[] altered = new String(signed, StandardCharsets.UTF_8).replace("peer5", "streamroot")
                .getBytes(StandardCharsets.UTF_8);
        assertThrows(SecurityException.class, () -> factory.build(new Response(200, null, altered)));
        // An envelope signed for another app key is rejected by a factory built for oz-android.
        final byte[] otherApp = server.envelope("other-app");
        assertThrows(SecurityException.class, () -> factory.build(new Response(200, null, otherApp)));
    }

    @Test
    public void theSignedDateIsReadAsUtcOnADeviceInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In a zone five hours ahead, a signed date read as local time would miss the window
        // between before and now by five hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            long before = System.currentTimeMillis();
            Date signed = new ConfigurationFactory(new SignatureVerifier(), "oz-android")
                    .build(new Response(200, null, server.envelope("oz-android"))).getSignedDate();
            assertTrue(signed.toString(), signed.getTime() >= before && signed.getTime() <= System.currentTimeMillis());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theStoredConfigurationIsAppliedOnTheNextStart() throws Exception {
        // The first start fetches from the network and, once the configuration is applied, leaves
        // it in the archive under the app's files directory.
        Recorder first = fetch();
        await(() -> first.statuses.contains(FetcherStatus.AppliedFromNetwork));
        // The server now sends an empty object, so the second start can only get exp-new-feed from
        // storage.
        server.setConfiguration("{}");
        Recorder next = fetch();
        // The stored configuration is the first one reported.
        assertEquals(FetcherStatus.AppliedFromLocalStorage, next.statuses.get(0));
        assertEquals("exp-new-feed", next.configurations.get(0).getExperiments().get(0).getId());
        // The network answer of "{}" is then reported as CorruptedJson.
        await(() -> next.errors.contains(FetcherError.CorruptedJson));
    }

    @Test
    public void conditionsThatDoNotParseAreUndefined() {
        Parser parser = new Parser();
        // lt(1, "2") holds across a number and a string, and "a" differs from "A", so the and is
        // true and ifThen gives "b".
        assertEquals("b", parser.evaluateExpression("ifThen(and(lt(1, \"2\"), not(eq(\"a\", \"A\"))), \"b\", \"c\")", null));
        // inArray checks whether its first argument is among the rest.
        assertEquals(true, parser.evaluateExpression("inArray(\"x\", \"y\", \"x\")", null));
        // An unknown operator and an unclosed call both evaluate to null rather than throwing.
        assertNull(parser.evaluateExpression("unknown(1)", null));
        assertNull(parser.evaluateExpression("eq(1, 2", null));
    }

    /**
     * One start of the fetching side: a fetcher over the configuration archive in the app's files.
     */
    private Recorder fetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidDeviceProperties properties = new AndroidDeviceProperties("oz-android", app, new RoxOptions.Builder().build());
        BUID buid = new BUID(properties, new FeatureFlagsRepository(new Pubsub<>()), new CustomPropertiesRepository(),
                new RemoteConfigurationRepository(new Pubsub<>()), null, new Pubsub<>(), new Pubsub<>());
        // Built fresh on each call, so the only link between two starts is the ObjectsArchive on
        // disk.
        ConfigurationFetcher fetcher = new ConfigurationFetcher(properties, buid,
                new ConfigurationFactory(new SignatureVerifier(), "oz-android"),
                new CacheConfiguration(new ObjectsArchive("io.rollout.configuration", app.getFilesDir().getPath())),
                new OkHttpClient(), new ErrorReporter(null, properties, buid));
        Recorder recorder = new Recorder();
        fetcher.fetch(new URLBuilder(buid, properties, Environment.PRODUCTION).buildForAPI(), null, null, recorder);
        return recorder;
    }

    private static String configuration() throws Exception {
        return new String(RolloutConfigServer.class.getResourceAsStream("/rollout/configuration.json").readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 checks 50 ms apart, about 10 s, and then a final check asserts.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static final class Recorder implements ConfigurationFetcher.Handler {
        /**
         * Copy-on-write lists let the test thread read while fetcher callbacks append.
         */
        final List<FetcherStatus> statuses = new CopyOnWriteArrayList<>();
        final List<Configuration> configurations = new CopyOnWriteArrayList<>();
        final List<FetcherError> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onError(Throwable error, FetcherError errorType) {
            errors.add(errorType);
        }

        @Override
        public void onFailure(okhttp3.Response response, FetcherError fetcherError) {
            errors.add(fetcherError);
        }

        @Override
        public void onFetched(Configuration configuration, boolean isChanged, FetcherStatus status) {
            statuses.add(status);
            configurations.add(configuration);
        }
    }
}
