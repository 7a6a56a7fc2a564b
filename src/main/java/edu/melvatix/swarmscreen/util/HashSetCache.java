package edu.melvatix.swarmscreen.util;

import java.util.LinkedHashSet;

/**
 * A set that keeps the most recently added capacity elements; adding one more drops the one
 * added first.
 */
public class HashSetCache<E> extends LinkedHashSet<E> {

	private final int capacity;

	public HashSetCache(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public boolean add(E e) {
		boolean added = super.add(e);
		if (size() > capacity) {
			remove(iterator().next());
		}
		return added;
	}
}
