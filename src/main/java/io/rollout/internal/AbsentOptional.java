/*
 * Empty Optional kept as a single shared instance. absent casts that instance to any element type,
 * and equals compares by identity. readResolve maps any deserialized copy back to the shared
 * instance, so identity equality still holds.
 */
package io.rollout.internal;

import io.rollout.com.google.common.base.Optional;

public final class AbsentOptional<T> extends Optional<T>
{
    static final AbsentOptional<Object> INSTANCE = new AbsentOptional();

    private AbsentOptional() {}

    public static <T> Optional<T> absent() {
        return (Optional<T>) INSTANCE;
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public boolean equals(Object object) {
        return object == this;
    }

    public int hashCode() {
        return 0x79a31aac;
    }

    public String toString() {
        return "Optional.absent()";
    }

    public boolean isPresent() {
        return false;
    }

    /**
     * Throws on every call, so isPresent must be checked before get.
     */
    public T get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }
}
