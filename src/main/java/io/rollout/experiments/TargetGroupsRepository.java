/*
 * Keeps target groups by id; a null or unknown id yields null.
 */
package io.rollout.experiments;

import io.rollout.flags.models.TargetGroupModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The target groups of the applied configuration, by id.
 */
public class TargetGroupsRepository {
    private volatile Map<String, TargetGroupModel> targetGroups = new ConcurrentHashMap<>();

    public void setTargetGroups(List<TargetGroupModel> models) {
        Map<String, TargetGroupModel> groups = new ConcurrentHashMap<>();
        for (TargetGroupModel model : models) {
            groups.put(model.getId(), model);
        }
        // The new map is filled completely before it replaces the old one through the volatile
        // field, so readers see either the old set or the new one, never a half-filled map. When
        // two models share an id, the later one is kept.
        targetGroups = groups;
    }

    public TargetGroupModel getTargetGroup(String id) {
        return id == null ? null : targetGroups.get(id);
    }
}
