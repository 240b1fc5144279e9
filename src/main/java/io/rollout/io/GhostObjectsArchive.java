package io.rollout.io;

/**
 * An archive that keeps nothing, for when there is no writable path.
 */
public class GhostObjectsArchive implements IArchive {

    @Override
    public void archiveObject(Object object, ObjectMapper mapper, String key) {
    }

    @Override
    public Object unarchiveObject(ObjectMapper mapper, String key) {
        return null;
    }
}
