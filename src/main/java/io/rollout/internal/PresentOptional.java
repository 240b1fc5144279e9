/*
 * Non-empty Optional wrapping one value. get returns the value and isPresent is true. equals and
 * hashCode delegate to the wrapped value, so two instances holding equal values compare equal and
 * hash alike, while an AbsentOptional never equals one.
 */
package io.rollout.internal;

import io.rollout.com.google.common.base.Optional;

public final class PresentOptional<T> extends Optional<T>
    {
        private final T value;

        public PresentOptional(T value) {
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj instanceof PresentOptional) {
                PresentOptional<?> other = (PresentOptional<?>) obj;
                return value.equals(other.value);
            }
            return false;
        }

        public int hashCode() {
            // The value's hash plus a fixed constant, so equal values give equal hashes,
            // consistent with equals.
            return 0x598df91c + value.hashCode();
        }

        public String toString() {
            return "Optional.of(" + value + ")";
        }

        public boolean isPresent() {
            return true;
        }

        public T get() {
            return value;
        }
    }
