// Stand-in for a Firebase Realtime Database sync-tree internal (not served here): a tree of
// values keyed by path; set returns a new tree and leaves this one as it was.
package com.google.firebase.database.core.utilities;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import com.google.firebase.database.core.Path;
import com.google.firebase.database.snapshot.ChildKey;

public final class ImmutableTree<T> {
    private final T value;
    private final Map<ChildKey, ImmutableTree<T>> children;

    public ImmutableTree(T value) {
        this(value, Collections.emptyMap());
    }

    private ImmutableTree(T value, Map<ChildKey, ImmutableTree<T>> children) {
        this.value = value;
        this.children = Collections.unmodifiableMap(children);
    }

    public T getValue() {
        return value;
    }

    public Map<ChildKey, ImmutableTree<T>> getChildren() {
        return children;
    }

    /** The tree at path; an empty tree where nothing is stored. */
    public ImmutableTree<T> subtree(Path path) {
        if (path.isEmpty()) return this;
        ImmutableTree<T> child = children.get(path.getFront());
        return child == null ? new ImmutableTree<>(null) : child.subtree(path.popFront());
    }

    public ImmutableTree<T> set(Path path, T newValue) {
        if (path.isEmpty()) return new ImmutableTree<>(newValue, children);
        Map<ChildKey, ImmutableTree<T>> copy = new TreeMap<>(children);
        copy.put(path.getFront(), subtree(new Path(path.getFront())).set(path.popFront(), newValue));
        return new ImmutableTree<>(value, copy);
    }

    @Override
    public String toString() {
        return "ImmutableTree { value=" + value + ", children=" + children + " }";
    }
}
