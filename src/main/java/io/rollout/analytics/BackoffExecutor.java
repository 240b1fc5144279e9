package io.rollout.analytics;

import java.util.Random;

/**
 * Runs a Function, retrying it after waits that grow by the policy's multiplier (each varied by
 * its random factor); after the last retry fails, the policy's default value is returned.
 */
public class BackoffExecutor<T> {
    private final BackoffPolicy<T> policy;
    private final Random random = new Random();

    public BackoffExecutor(BackoffPolicy<T> policy) {
        this.policy = policy;
    }

    public T execute(Function<T> function) {
        double wait = policy.getInitialWaitTime();
        for (int attempt = 0; ; attempt++) {
            try {
                return function.apply();
            } catch (Exception e) {
                if (attempt >= policy.getMaxRetries()) {
                    return policy.getDefaultValue();
                }
            }
            double spread = policy.getRandomFactor() * wait;
            try {
                Thread.sleep((long) (wait - spread + random.nextDouble() * 2 * spread));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return policy.getDefaultValue();
            }
            wait *= policy.getMultiplier();
        }
    }
}
