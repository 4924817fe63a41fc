// Stand-in for a Firebase Realtime Database sync-tree internal (not served here): a snapshot of a
// value, a leaf or a map of children.
package com.google.firebase.database.snapshot;

import java.util.Map;

public final class Node {
    public static final Node EMPTY = new Node(null);

    private final Object value;

    public Node(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public Node getImmediateChild(ChildKey key) {
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(key.asString()) : null;
        return child == null ? EMPTY : new Node(child);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && java.util.Objects.equals(((Node) o).value, value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
