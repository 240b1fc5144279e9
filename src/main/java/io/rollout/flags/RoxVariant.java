package io.rollout.flags;

/**
 * A string flag with a list of known options; a condition may give any string.
 */
public class RoxVariant extends BaseVariant {

    public RoxVariant(String defaultValue, String[] options) {
        super(defaultValue, options);
    }

    public String getValue() {
        return value(null);
    }
}
