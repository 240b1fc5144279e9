/*
 * Keeps hand-set flag values in a map that is loaded from the archive once, at construction, and
 * written back in full after every change. All access to the map is synchronized on the instance.
 * This object also serves as the archive's mapper for the map.
 */
package io.rollout.flags;

import io.rollout.io.IArchive;

import java.util.HashMap;
import java.util.Map;

/**
 * Values set by hand on the flags screen; they win over every other value and are kept in the
 * archive across starts.
 */
public class FlagOverrides implements IArchive.ObjectMapper {
    private static final String KEY = "overrides";

    private final IArchive archive;
    private final FeatureFlagsRepository featureFlagsRepository;
    private final Map<String, String> overrides;

    public FlagOverrides(IArchive archive, FeatureFlagsRepository featureFlagsRepository) {
        this.archive = archive;
        this.featureFlagsRepository = featureFlagsRepository;
        Map<String, String> stored = (Map<String, String>) archive.unarchiveObject(this, KEY);
        // If the archive returns null, an empty map is used.
        this.overrides = stored != null ? stored : new HashMap<String, String>();
    }

    public synchronized boolean hasOverride(String name) {
        return overrides.containsKey(name);
    }

    public synchronized String getOverride(String name) {
        return overrides.get(name);
    }

    public synchronized void setOverride(String name, String value) {
        overrides.put(name, value);
        // Each change rewrites the whole map under the "overrides" key.
        archive.archiveObject(overrides, this, KEY);
    }

    public synchronized void clearOverride(String name) {
        overrides.remove(name);
        archive.archiveObject(overrides, this, KEY);
    }

    public synchronized void clearOverrides() {
        overrides.clear();
        archive.archiveObject(overrides, this, KEY);
    }

    @Override
    public Map toMap(Object object) {
        // The map is copied in both directions, so the archive and this object never share one
        // mutable map.
        return new HashMap<>((Map<String, String>) object);
    }

    @Override
    public Object fromMap(Map map) {
        return new HashMap<String, String>(map);
    }
}
