package io.rollout.flags.models;

/**
 * One target group: an id and the condition that decides membership.
 */
public class TargetGroupModel {
    private final String condition;
    private final String id;

    public TargetGroupModel(String condition, String id) {
        this.condition = condition;
        this.id = id;
    }

    public String getCondition() {
        return condition;
    }

    public String getId() {
        return id;
    }
}
