/*
 * Logger that holds a fixed verbosity and can report only whether that verbosity is the debug
 * level.
 */
package io.rollout.android;

import io.rollout.android.client.RoxOptions;
import io.rollout.logging.Logger;

public class AndroidLogger implements Logger {
    private final RoxOptions.VerboseLevel verboseLevel;

    public AndroidLogger(RoxOptions.VerboseLevel verboseLevel) {
        this.verboseLevel = verboseLevel;
    }

    public boolean isDebugLevel() {
        return verboseLevel == RoxOptions.VerboseLevel.VERBOSE_LEVEL_DEBUG;
    }
}
