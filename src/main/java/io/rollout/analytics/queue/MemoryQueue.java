/*
 * Keeps byte-array entries in an in-memory LinkedList: add appends to the tail, remove takes from
 * the head, and the contents exist only as long as this object.
 */
package io.rollout.analytics.queue;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class MemoryQueue implements Queue {

	private final LinkedList<byte[]> items = new LinkedList<byte[]>();

	@Override
	public void add(byte[] elements) throws IOException {
		items.add(elements);
	}

	@Override
	public void clear() throws IOException {
		items.clear();
	}

	@Override
	public Iterator<byte[]> iterator() {
		return items.iterator();
	}

	/**
	 * LinkedList.remove() throws NoSuchElementException once the list is empty, so a count above
	 * size() removes everything and then throws.
	 */
	@Override
	public void remove(int count) throws IOException {
		for (int i = 0; i < count; i++) {
			items.remove();
		}
	}

	@Override
	public int size() {
		return items.size();
	}

}
