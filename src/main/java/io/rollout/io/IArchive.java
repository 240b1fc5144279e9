package io.rollout.io;

/**
 * Stores objects under a key, turning them into maps and back through an ObjectMapper.
 */
public interface IArchive {

    void archiveObject(Object object, ObjectMapper mapper, String key);

    /**
     * @return the object stored under the key, or null when nothing is stored.
     */
    Object unarchiveObject(ObjectMapper mapper, String key);

    interface ObjectMapper {
        java.util.Map toMap(Object object);

        Object fromMap(java.util.Map map);
    }
}
