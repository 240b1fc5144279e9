/*
 * A Queue backed by a file: the constructor makes sure the file exists, then wraps it in a
 * QueueFile delegate that handles every operation. A missing file is first written under a ".tmp"
 * name, pre-sized to 4096 bytes with an int and a long header written at offset 0, and then
 * renamed into place. This way the real path never holds a partly written file.
 */
package io.rollout.analytics.queue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

public class PersistanceQueue implements Queue {

    private Queue delegate;

    public PersistanceQueue(String file) throws IOException {
        File queueFile = new File(file);
        if (!queueFile.exists()) {
            // Use a temporary queue file and rename into place to ensure queue file creation is atomic.
            File tempFile = new File(queueFile.getPath() + ".tmp");
            // "rwd" mode writes file content through to the storage device on each update.
            RandomAccessFile raf = new RandomAccessFile(tempFile, "rwd");
            try {
                raf.setLength(4096);
                raf.seek(0);
                raf.writeInt(-2147483647);
                raf.writeLong(4096);
            } finally {
                raf.close();
            }

            // A failed rename leaves the ".tmp" file behind, and the constructor throws before
            // opening anything.
            if (!tempFile.renameTo(queueFile)) {
                throw new IOException("Rename failed!");
            }
        }

        RandomAccessFile backingFile = new RandomAccessFile(queueFile, "rwd");
        try {
            delegate = new QueueFile(queueFile, backingFile, true, false);
        } catch (Throwable throwable) {
            backingFile.close();
            throw throwable;
        }
    }

    @Override
    public void add(byte[] bytes) throws IOException {
        delegate.add(bytes);
    }

    @Override
    public void clear() throws IOException {
        delegate.clear();
    }

    @Override
    public Iterator<byte[]> iterator() {
        return delegate.iterator();
    }

    @Override
    public void remove(int count) throws IOException {
        delegate.remove(count);
    }

    @Override
    public int size() {
        return delegate.size();
    }

}
