/*
 * Contract for a holder that exposes a value, its size and type, and a reset.
 */
package callback;

public interface ValueHolder {
    Object get();

    int getSize();

    Class getValueType();

    void reset();
}
