/*
 * Wraps a list so that a for-each loop walks it backwards. Each call to iterator starts a new pass
 * from the end, and the wrapper keeps a reference to the list, so later changes to the list show
 * in later passes.
 */
package com.briratra.model.utils;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first, without copying it.
 */
public class ReversedIterable<T> implements Iterable<T> {

    private final List<T> list;

    private ReversedIterable(List<T> list) {
        this.list = list;
    }

    public static <T> Iterable<T> reversed(List<T> list) {
        return new ReversedIterable<>(list);
    }

    @Override
    public Iterator<T> iterator() {
        // Starting at index size places the cursor after the last element, so the first previous
        // call returns the last element.
        final ListIterator<T> iterator = list.listIterator(list.size());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasPrevious();
            }

            @Override
            public T next() {
                return iterator.previous();
            }
        };
    }
}
