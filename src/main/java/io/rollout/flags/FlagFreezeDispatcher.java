/*
 * Sets the app's freeze mode on flags: on each newly registered flag through the flag-added event,
 * and on a given collection through dispatch.
 */
package io.rollout.flags;

import io.rollout.client.Freeze;
import io.rollout.events.Pubsub;

import java.util.Collection;

/**
 * Gives flags the app's freeze setting, including flags registered later.
 */
public class FlagFreezeDispatcher {
    private final Freeze freeze;

    public FlagFreezeDispatcher(Pubsub<BaseVariant> pubsub, final Freeze freeze) {
        this.freeze = freeze;
        // With a null freeze no listener is registered, so newly added flags keep Freeze.None.
        if (freeze != null) {
            pubsub.addListener(FeatureFlagsRepository.FLAG_ADDED_EVENT, new Pubsub.Listener() {
                @Override
                public void onEventReceived(String eventName, Object flag) {
                    ((BaseVariant) flag).setFreeze(freeze);
                }
            });
        }
    }

    public void dispatch(Collection<BaseVariant> flags) {
        for (BaseVariant flag : flags) {
            flag.setFreeze(freeze);
        }
    }
}
