package app.sync.operation;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;

/**
 * A generic operation that can be applied to local state.
 */
public abstract class Operation {

    /**
     * Describes the type of a given operation.
     */
    public enum OperationType {
        Overwrite,

        Merge,

        AckUserWrite,

        ListenComplete
    }

    /**
     * Fields are protected so each subclass can build its child operation from them in
     * operationForChild.
     */
    protected final OperationType type;
    protected final OperationSource source;
    protected final Path path;

    /**
     * The path is relative to the node the operation is applied at; operationForChild pops one
     * segment for each level it descends.
     */
    protected Operation(OperationType type, OperationSource source, Path path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    /**
     * The path at which the operation occurs.
     *
     * @return The path
     */
    public Path getPath() { return path; }

    /**
     * The source of the operation.
     *
     * @return The source of the operation.
     */
    public OperationSource getSource() { return source; }

    /**
     * Returns the type of the operation.
     *
     * @return The type of the operation.
     */
    public OperationType getType() { return type; }

    /**
     * Returns an operation (relative to the given child key) that is suitable for application from
     * the given child node's perspective.
     *
     * @param key The given child key.
     * @return An operation suitable to be applied to the child node. If null, no operation should
     * be applied.
     */
    public abstract Operation operationForChild(ChildKey key);

}
