// Stand-in for a Firebase Realtime Database internal (not served here).
package com.google.firebase.database.core.utilities;

public final class Utilities {
    private Utilities() {
    }

    /** Throws when the condition does not hold. */
    public static void hardAssert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
