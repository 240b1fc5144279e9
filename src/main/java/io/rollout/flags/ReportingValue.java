package io.rollout.flags;

/**
 * A flag's name and the value it gave.
 */
public class ReportingValue {
    private final String name;
    private final String value;

    public ReportingValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
