/*
 * Applies a CompoundWrite holding several child writes below a path. operationForChild narrows the
 * merge to a single child, turning it into a smaller merge, an overwrite, or nothing.
 */
package app.sync.operation;

import com.google.firebase.database.core.CompoundWrite;
import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;

public class MergeOperation extends Operation {

    private final CompoundWrite children;

    public MergeOperation(OperationSource source, Path path, CompoundWrite children) {
        super(OperationType.Merge, source, path);
        this.children = children;
    }

    @Override
    public Operation operationForChild(ChildKey key) {
        // At the merge's own level, the child's part of the write decides the result: an empty
        // part gives null, a write at the child's root becomes an Overwrite of that node, and
        // anything else stays a Merge.
        if (this.path.isEmpty()) {
            CompoundWrite childTree = this.children.childCompoundWrite(new Path(key));
            if (childTree.isEmpty()) {
                return null;
            } else if (childTree.getRootWrite() != null) {
                return new OverwriteOperation(this.source, Path.getEmptyPath(), childTree.getRootWrite());
            } else {
                return new MergeOperation(this.source, Path.getEmptyPath(), childTree);
            }
        } else {
            // Above the merge, only the child that is the path's first segment receives it, with
            // that segment removed. Every other child gets null, meaning no change.
            if (this.path.getFront().equals(key)) {
                return new MergeOperation(this.source, this.path.popFront(), this.children);
            } else {
                return null;
            }
        }
    }

    public CompoundWrite getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return String.format("Merge { path=%s, source=%s, children=%s }", this.getPath(), this.getSource(), this.children);
    }
}
