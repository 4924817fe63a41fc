/*
 * Marks whether an operation came from a local user write or from the server. The constructor is
 * private, so USER and SERVER are the only instances; they can be compared with ==, and each
 * predicate reads the wrapped enum.
 */
package app.sync.operation;

/**
 * Where an operation came from: a local user write or the server.
 */
public final class OperationSource {
    private enum Source {
        User,
        Server
    }

    public static final OperationSource USER = new OperationSource(Source.User);
    public static final OperationSource SERVER = new OperationSource(Source.Server);

    private final Source source;

    private OperationSource(Source source) {
        this.source = source;
    }

    public boolean isFromUser() {
        return source == Source.User;
    }

    public boolean isFromServer() {
        return source == Source.Server;
    }

    @Override
    public String toString() {
        return "OperationSource{source=" + source + "}";
    }
}
