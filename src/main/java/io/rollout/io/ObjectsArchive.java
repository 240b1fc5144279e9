/*
 * Persists archived objects as files, one per key, using Java serialization of the map that the
 * caller's ObjectMapper produces, and reads them back the same way. Writing goes to a temporary
 * file that is then renamed onto the target. Both methods are synchronized on the archive
 * instance. Failures in either direction are logged and swallowed: archiving leaves any earlier
 * file in place, and unarchiving returns null as if nothing were stored.
 */
package io.rollout.io;

import io.rollout.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each archived object as a serialized map in the file "name.key" under the given
 * directory. Map values must be serializable (byte arrays, strings and lists of them).
 */
public class ObjectsArchive implements IArchive {
    private final String name;
    private final String dirPath;

    public ObjectsArchive(String name, String dirPath) {
        this.name = name;
        this.dirPath = dirPath;
    }

    private File fileFor(String key) {
        // For name "flags" and key "config" this is the file flags.config inside dirPath.
        return new File(dirPath, name + "." + key);
    }

    @Override
    public synchronized void archiveObject(Object object, ObjectMapper mapper, String key) {
        File file = fileFor(key);
        File temp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                // Copying into a HashMap means the object written is a serializable HashMap
                // whatever Map type the mapper returns.
                out.writeObject(new HashMap(mapper.toMap(object)));
            } finally {
                out.close();
            }
            // The rename happens only after the stream is closed, so the target gets complete data
            // or keeps its old content.
            if (!temp.renameTo(file)) {
                Logging.getLogger().log("Could not store " + file.getName());
            }
        } catch (Exception e) {
            Logging.getLogger().error(e);
        }
    }

    @Override
    public synchronized Object unarchiveObject(ObjectMapper mapper, String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // The cast expects a map written by archiveObject; any other content raises a
                // ClassCastException, which is caught below.
                return mapper.fromMap((Map) in.readObject());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logging.getLogger().error(e);
            return null;
        }
    }
}
