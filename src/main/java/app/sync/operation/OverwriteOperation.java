/*
 * Replaces the node at a path with a snapshot. operationForChild narrows the overwrite to one
 * child, either by walking down the path or by taking that child's part of the snapshot.
 */
package app.sync.operation;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Node;

public class OverwriteOperation extends Operation {

    private final Node snapshot;

    public OverwriteOperation(OperationSource source, Path path, Node snapshot) {
        super(OperationType.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    @Override
    public Operation operationForChild(ChildKey key) {
        // At the target, each child receives its own immediate child of the snapshot.
        if (this.path.isEmpty()) {
            return new OverwriteOperation(this.source, Path.getEmptyPath(), this.snapshot.getImmediateChild(key));
        } else {
            // Above the target, the key is not checked: the path loses its first segment and the
            // full snapshot is kept.
            return new OverwriteOperation(this.source, this.path.popFront(), this.snapshot);
        }
    }

    public Node getSnapshot() {
        return snapshot;
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }", this.getPath(), this.getSource(), this.snapshot);
    }
}
