/*
 * Checks how each operation type narrows itself to one child key through operationForChild.
 * Overwrites and listen-complete operations first use up their path, merges keep only the writes
 * under the child, and acknowledgements follow their affected tree. Node, Path, ChildKey,
 * CompoundWrite and ImmutableTree are built directly, with the two keys a and b, to give each
 * operation a small layout.
 */
package app.sync.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Collections;

import com.google.firebase.database.core.CompoundWrite;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Node;
import com.google.firebase.database.core.utilities.ImmutableTree;

public class OperationTest {
    private static final ChildKey A = ChildKey.fromString("a");
    private static final ChildKey B = ChildKey.fromString("b");

    @Test
    public void overwriteDescendsThePathThenSlicesTheSnapshot() {
        Node snapshot = new Node(Collections.singletonMap("b", "value"));
        // With path a, asking for child a drops that key: the path becomes empty and the snapshot
        // is unchanged.
        Operation above = new OverwriteOperation(OperationSource.USER, new Path(A), snapshot).operationForChild(A);
        assertTrue(above.getPath().isEmpty());
        assertEquals(snapshot, ((OverwriteOperation) above).getSnapshot());
        // Once the path is empty, the child key picks that child out of the snapshot, here "value"
        // under b.
        Operation at = above.operationForChild(B);
        assertEquals("value", ((OverwriteOperation) at).getSnapshot().getValue());
        assertEquals(OperationSource.USER, at.getSource());
    }

    @Test
    public void mergeKeepsOnlyTheWritesOfTheChild() {
        // Two writes: 1 at a and 2 at b/a.
        CompoundWrite writes = CompoundWrite.emptyWrite().addWrite(new Path(A), new Node(1L)).addWrite(new Path(B, A), new Node(2L));
        MergeOperation merge = new MergeOperation(OperationSource.SERVER, Path.getEmptyPath(), writes);
        // Child a has a write at its own root, so it becomes an overwrite holding 1.
        assertEquals(1L, ((OverwriteOperation) merge.operationForChild(A)).getSnapshot().getValue());
        MergeOperation child = (MergeOperation) merge.operationForChild(B);
        assertEquals(2L, child.getChildren().childCompoundWrite(new Path(A)).getRootWrite().getValue());
        // No write lies under c, so there is no operation for it.
        assertNull(merge.operationForChild(ChildKey.fromString("c")));
        MergeOperation deep = new MergeOperation(OperationSource.SERVER, new Path(A), writes);
        // A merge at path a gives nothing for child b, which is not its first path segment; for
        // child a it keeps every write and only shortens the path.
        assertNull(deep.operationForChild(B));
        assertEquals(writes, ((MergeOperation) deep.operationForChild(A)).getChildren());
    }

    @Test
    public void ackUserWriteFollowsTheAffectedTree() {
        ImmutableTree<Boolean> tree = new ImmutableTree<Boolean>(null).set(new Path(A), true);
        AckUserWriteOperation ack = new AckUserWriteOperation(new Path(B), tree, true);
        assertEquals(OperationSource.SERVER, ack.getSource());
        try {
            // The ack's path starts with b, so asking for a fails with an AssertionError.
            ack.operationForChild(A);
            fail("unrelated child accepted");
        } catch (AssertionError expected) {
        }
        AckUserWriteOperation atTarget = (AckUserWriteOperation) ack.operationForChild(B);
        assertTrue(atTarget.isRevert());
        // At the empty path the ack descends into its tree, whose child a holds true, and the
        // revert flag carries over.
        assertEquals(Boolean.TRUE, ((AckUserWriteOperation) atTarget.operationForChild(A)).getAffectedTree().getValue());
        AckUserWriteOperation whole = new AckUserWriteOperation(Path.getEmptyPath(), new ImmutableTree<>(true), false);
        // With an empty path and a value at the tree's root, any child gives back the same object.
        assertSame(whole, whole.operationForChild(A));
    }

    @Test
    public void listenCompleteRejectsUserSourcesAndPopsThePath() {
        try {
            new ListenCompleteOperation(OperationSource.USER, Path.getEmptyPath());
            fail("user source accepted");
        } catch (AssertionError expected) {
        }
        // The first path segment is dropped whatever key is passed: a/b asked for b becomes b.
        Operation op = new ListenCompleteOperation(OperationSource.SERVER, new Path(A, B)).operationForChild(B);
        assertEquals(new Path(B), op.getPath());
        // Once the path is empty, the operation stays at the empty path.
        assertTrue(op.operationForChild(A).operationForChild(A).getPath().isEmpty());
    }
}
