package io.rollout.flags;

/**
 * A flag whose options are an enum's constants, held as a string variant.
 */
public class BaseEnumVariant<E extends Enum<E>> {
    private final RoxVariant rawVariant;

    public BaseEnumVariant(E defaultValue) {
        E[] constants = defaultValue.getDeclaringClass().getEnumConstants();
        String[] options = new String[constants.length];
        for (int i = 0; i < constants.length; i++) {
            options[i] = constants[i].name();
        }
        rawVariant = new RoxVariant(defaultValue.name(), options);
    }

    public BaseVariant getRawVariant() {
        return rawVariant;
    }
}
