package io.rollout.flags;

/**
 * A boolean flag: its value is "true" or "false".
 */
public class RoxFlag extends BaseVariant {

    public RoxFlag(boolean defaultValue) {
        super(String.valueOf(defaultValue), new String[]{"false", "true"});
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(value(null));
    }

    @Override
    protected boolean isValid(String value) {
        return value.equals("true") || value.equals("false");
    }
}
