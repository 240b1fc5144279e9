/*
 * Abstract optional-value type whose only factory, of, rejects null with NullPointerException and
 * wraps anything else in a present instance.
 */
package io.rollout.com.google.common.base;

import io.rollout.internal.PresentOptional;

import java.io.Serializable;

public abstract class Optional<T> implements Serializable {

    protected Optional() {
    }

    public abstract boolean isPresent();

    public abstract T get();

    public static <T> Optional<T> of(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return new PresentOptional<>(reference);
    }
}
