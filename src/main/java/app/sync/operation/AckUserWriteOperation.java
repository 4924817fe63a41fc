/*
 * Acknowledges or reverts a user write and is always tagged with a server source. The affected
 * tree marks which locations below the path the acknowledgement covers. operationForChild narrows
 * the operation one child at a time: it first walks down the path, then descends into the affected
 * tree.
 */
package app.sync.operation;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.core.utilities.ImmutableTree;
import com.google.firebase.database.core.utilities.Utilities;

import com.google.firebase.database.snapshot.ChildKey;

/**
 * Operation for acknowledging a user write.
 */
public class AckUserWriteOperation extends Operation {
    /**
     * Locations are relative to path. A non-null value at a node means its whole subtree is
     * covered, so that node has no children.
     */
    private final ImmutableTree affectedTree;
    /**
     * Copied unchanged into every narrowed operation.
     */
    private final boolean revert;

    public AckUserWriteOperation(Path path,
                                 ImmutableTree affectedTree,
                                 boolean revert) {
        super(OperationType.AckUserWrite, OperationSource.SERVER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public Operation operationForChild(ChildKey key) {
        // While the path is non-empty, the key must be the path's first segment, or the hard
        // assert fails. The path then loses that one segment.
        if (!this.path.isEmpty()) {
            Utilities.hardAssert(this.path.getFront()
                    .equals(key), "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(this.path.popFront(),
                    this.affectedTree,
                    this.revert);
        } else if (this.affectedTree.getValue() != null) {
            Utilities.hardAssert(this.affectedTree.getChildren()
                    .isEmpty(), "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // Only the part of the tree under key carries over. For example, a tree marking a/b,
            // narrowed to child a, gives a tree marking b.
            ImmutableTree childTree = this.affectedTree.subtree(new Path(key));
            return new AckUserWriteOperation(Path.getEmptyPath(), childTree, this.revert);
        }
    }

    public ImmutableTree getAffectedTree() {
        return affectedTree;
    }

    public boolean isRevert() {
        return revert;
    }

    @Override
    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }", this.getPath(), this.revert, this.affectedTree);
    }
}
