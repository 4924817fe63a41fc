// Stand-in for a Firebase Realtime Database internal (not served here).
package util;

public final class Validation {
    private Validation() {
    }

    /** Throws when the condition does not hold. */
    public static void hardAssert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
