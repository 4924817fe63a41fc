// Stand-in for a Firebase Realtime Database sync-tree internal (not served here): the writes of a
// merge, each a node set at a path.
package com.google.firebase.database.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.firebase.database.snapshot.Node;

public final class CompoundWrite {
    private final Map<Path, Node> writes;

    private CompoundWrite(Map<Path, Node> writes) {
        this.writes = writes;
    }

    public static CompoundWrite emptyWrite() {
        return new CompoundWrite(new LinkedHashMap<>());
    }

    public CompoundWrite addWrite(Path path, Node node) {
        Map<Path, Node> copy = new LinkedHashMap<>(writes);
        copy.put(path, node);
        return new CompoundWrite(copy);
    }

    public boolean isEmpty() {
        return writes.isEmpty();
    }

    /** The node written at the root of this write, or null. */
    public Node getRootWrite() {
        return writes.get(Path.getEmptyPath());
    }

    /**
     * The writes as seen from path: a write at or above it becomes the root write (its part under
     * path), writes below it keep their place relative to it.
     */
    public CompoundWrite childCompoundWrite(Path path) {
        Map<Path, Node> result = new LinkedHashMap<>();
        for (Map.Entry<Path, Node> write : writes.entrySet()) {
            Path relative = relative(write.getKey(), path);
            if (relative != null) {
                result.put(relative, write.getValue());
            } else {
                Path below = relative(path, write.getKey());
                if (below != null) {
                    Node node = write.getValue();
                    for (Path p = below; !p.isEmpty(); p = p.popFront()) node = node.getImmediateChild(p.getFront());
                    if (!node.isEmpty()) result.put(Path.getEmptyPath(), node);
                }
            }
        }
        return new CompoundWrite(result);
    }

    /** inner relative to outer, or null when inner is not at or below outer. */
    private static Path relative(Path inner, Path outer) {
        Path i = inner;
        for (Path o = outer; !o.isEmpty(); o = o.popFront(), i = i.popFront()) {
            if (i.isEmpty() || !i.getFront().equals(o.getFront())) return null;
        }
        return i;
    }

    @Override
    public String toString() {
        return "CompoundWrite" + writes;
    }
}
