package io.rollout.analytics.queue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

/**
 * The analytics queue file: Tape 2's QueueFile (versioned format) behind the Queue interface.
 */
public class QueueFile implements Queue {
    private final com.squareup.tape2.QueueFile file;

    /**
     * The given file must already hold a queue header; Tape opens it itself, so the handle passed
     * in is closed.
     */
    public QueueFile(File file, RandomAccessFile raf, boolean zero, boolean forceLegacy) throws IOException {
        raf.close();
        this.file = new com.squareup.tape2.QueueFile.Builder(file).zero(zero).forceLegacy(forceLegacy).build();
    }

    @Override
    public void add(byte[] elements) throws IOException {
        file.add(elements);
    }

    @Override
    public void clear() throws IOException {
        file.clear();
    }

    @Override
    public void remove(int count) throws IOException {
        file.remove(count);
    }

    @Override
    public int size() {
        return file.size();
    }

    @Override
    public Iterator<byte[]> iterator() {
        return file.iterator();
    }
}
