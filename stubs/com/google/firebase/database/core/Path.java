// Stand-in for a Firebase Realtime Database sync-tree internal (not served here): a list of keys
// from a location down to a descendant.
package com.google.firebase.database.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.firebase.database.snapshot.ChildKey;

public final class Path {
    private static final Path EMPTY = new Path();

    private final List<ChildKey> keys;

    public Path(ChildKey... keys) {
        this.keys = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(keys)));
    }

    public static Path getEmptyPath() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    /** The first key, or null for the empty path. */
    public ChildKey getFront() {
        return keys.isEmpty() ? null : keys.get(0);
    }

    /** The path without its first key; the empty path stays empty. */
    public Path popFront() {
        return keys.size() <= 1 ? EMPTY : new Path(keys.subList(1, keys.size()).toArray(new ChildKey[0]));
    }

    public Path child(Path other) {
        List<ChildKey> all = new ArrayList<>(keys);
        all.addAll(other.keys);
        return new Path(all.toArray(new ChildKey[0]));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && ((Path) o).keys.equals(keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (ChildKey key : keys) s.append('/').append(key);
        return s.length() == 0 ? "/" : s.toString();
    }
}
