// Stand-in for Firebase Realtime Database (not served here): a path in the in-memory tree.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String key : FirebaseDatabase.segments(pathString)) child.append('/').append(key);
        return new DatabaseReference(database, child.toString());
    }

    /** A new child whose key sorts after those pushed before it. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 8; i++, now /= 64) key.insert(0, KEY_CHARS.charAt((int) (now % 64)));
        for (int i = 0; i < 12; i++) key.append(KEY_CHARS.charAt(random.nextInt(64)));
        return child(key.toString());
    }

    public String getKey() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    /** Null removes the value. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Sets each child in the map at once: listeners are told once. */
    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }
}
