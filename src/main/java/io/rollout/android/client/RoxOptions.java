/*
 * Holds the Android client options: a freeze setting, a platform string, and the fetch, impression
 * and proxy settings passed to OptionsBase. Its constructor also installs the global logger, using
 * the supplied logger or, when none is given, an AndroidLogger at the chosen verbose level. The
 * nested Builder gathers a verbose level and a freeze value, passing null for everything else.
 */
package io.rollout.android.client;

import io.rollout.android.AndroidLogger;
import io.rollout.client.ConfigurationFetchedHandler;
import io.rollout.client.Freeze;
import io.rollout.client.ImpressionNotifier;
import io.rollout.client.OptionsBase;
import io.rollout.client.ProxyCreator;
import io.rollout.flags.Impression;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;

public class RoxOptions extends OptionsBase {
    private final String platform;
    private Freeze freeze;

    protected RoxOptions(
            RoxOptions.VerboseLevel verboseLevel,
            ConfigurationFetchedHandler configurationFetchedHandler,
            Logger logger,
            Freeze freeze,
            final ImpressionHandler handler,
            String platform,
            ProxyCreator proxyCreator
    ) {
        super(configurationFetchedHandler,
                new ImpressionNotifier() {
                    @Override
                    public void onImpression(Impression impression) {
                        if ( handler == null )
                            return;
                        handler.onImpression(impression.getValue(),impression.getExperiment());
                    }
                },
                null, proxyCreator);
        this.freeze = freeze;
        // Replaces the process-wide logger, so constructing options affects logging everywhere.
        if(logger != null) {
            Logging.setLogger(logger);
        } else {
            Logging.setLogger(new AndroidLogger(verboseLevel));
        }
        this.platform = platform;
    }

    public Freeze getFreeze() {
        return this.freeze;
    }

    public String getPlatform() {
        return this.platform;
    }

    public static class Builder extends OptionsBase.Builder {
        private RoxOptions.VerboseLevel verboseLevel;
        private Freeze freeze;

        public Builder() {
            // Defaults to silent logging and no freeze value.
            this.verboseLevel = VerboseLevel.VERBOSE_LEVEL_SILENT;
            this.freeze = null;
        }

        public RoxOptions.Builder withVerboseLevel(RoxOptions.VerboseLevel verboseLevel) {
            this.verboseLevel = verboseLevel;
            return this;
        }

        public RoxOptions build() {
            // The handler, logger, platform, proxy creator and fetched-handler arguments are all
            // null. As a result impressions are ignored and an AndroidLogger is installed.
            return new RoxOptions(verboseLevel,null,null,freeze,null,null,null);
        }
    }

    public static enum VerboseLevel {
        VERBOSE_LEVEL_SILENT,
        VERBOSE_LEVEL_DEBUG;

        private VerboseLevel() {
        }
    }
}
