package io.rollout.client;

import io.rollout.flags.Impression;

/**
 * Told of every flag evaluation made through a flag's value getter.
 */
public interface ImpressionNotifier {
    void onImpression(Impression impression);
}
