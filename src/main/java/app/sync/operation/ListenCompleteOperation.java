/*
 * Signals that a non-user source has finished delivering data for a path; the constructor
 * hard-asserts that the source is not from the user. operationForChild never checks the key: it
 * drops the path's first segment, and an empty path stays empty.
 */
package app.sync.operation;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.core.utilities.Utilities;

import com.google.firebase.database.snapshot.ChildKey;

public class ListenCompleteOperation extends Operation {

    public ListenCompleteOperation(OperationSource source, Path path) {
        super(OperationType.ListenComplete, source, path);
        Utilities.hardAssert(!source.isFromUser(), "Can't have a listen complete from a user source");
    }

    @Override
    public Operation operationForChild(ChildKey key) {
        if (this.path.isEmpty()) {
            return new ListenCompleteOperation(this.source, Path.getEmptyPath());
        } else {
            return new ListenCompleteOperation(this.source, this.path.popFront());
        }
    }

    @Override
    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }", this.getPath(), this.getSource());
    }
}
