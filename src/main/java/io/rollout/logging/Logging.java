package io.rollout.logging;

import io.rollout.android.AndroidLogger;
import io.rollout.android.client.RoxOptions;

/**
 * Process-wide logger holder. Starts with a silent AndroidLogger; RoxOptions replaces it.
 */
public final class Logging {
    private static Logger logger = new AndroidLogger(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT);

    private Logging() {
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        Logging.logger = logger;
    }
}
