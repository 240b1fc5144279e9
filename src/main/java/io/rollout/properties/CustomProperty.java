/*
 * Pairs a property name with a type and a value fixed at construction. The type supplies both a
 * lowercase name, used by toString, and a separate external type name.
 */
package io.rollout.properties;

import io.rollout.context.Context;

/**
 * A named, typed value that conditions can read through the property operators.
 */
public class CustomProperty<T> {
    private final String name;
    private final Type type;
    private final T value;

    public CustomProperty(String name, Type type, T value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /**
     * For INT this is "Number", while toString gives "int".
     */
    public String getExternalType() {
        return type.externalType;
    }

    /**
     * In this class the stored value is returned whatever the context.
     */
    public Object getValue(Context context) {
        return value;
    }

    public enum Type {
        STRING("string", "String"),
        INT("int", "Number"),
        SEMVER("semver", "Semver");

        private final String name;
        private final String externalType;

        Type(String name, String externalType) {
            this.name = name;
            this.externalType = externalType;
        }

        @Override
        public String toString() {
            // The lowercase name, e.g. "semver", not the constant's name.
            return name;
        }
    }
}
