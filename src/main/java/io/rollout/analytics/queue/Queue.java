/*
 * Interface for a store of byte-array entries that can be appended, iterated, counted and removed
 * by count.
 */
package io.rollout.analytics.queue;

import java.io.IOException;

public interface Queue extends Iterable<byte[]> {

	void add(byte[] elements) throws IOException;

	void clear() throws IOException;

	void remove(int count) throws IOException;

	int size();
}
