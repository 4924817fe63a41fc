// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process,
// written and read through DatabaseReference, with value listeners told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    final List<Query> listening = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void update(String path, Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) store(path + "/" + child.getKey(), child.getValue());
        notifyChanged(path);
    }

    synchronized void write(String path, Object value) {
        store(path, value);
        notifyChanged(path);
    }

    /**
     * Notifies after every write, even one leaving the value unchanged; Firebase raises value
     * events only on real changes.
     */
    private void notifyChanged(String path) {
        for (Query query : new ArrayList<>(listening)) {
            if (query.path.startsWith(path) || path.startsWith(query.path)) notifyLater(query);
        }
    }

    @SuppressWarnings("unchecked")
    private void store(String path, Object value) {
        List<String> keys = segments(path);
        if (keys.isEmpty()) {
            root.clear();
            // A leaf written at the root just empties the tree, unlike Firebase, which stores it
            // there as the root value.
            if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
        } else {
            Map<String, Object> node = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            Object stored = copy(value);
            if (stored == null) node.remove(keys.get(keys.size() - 1));
            else node.put(keys.get(keys.size() - 1), stored);
        }
    }

    void notifyLater(Query query) {
        main.post(() -> query.deliver(new DataSnapshot(query.path, read(query.path))));
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** Deep copy with the number types Firebase keeps: whole numbers as Long, others as Double. */
    static Object copy(Object value) {
        // Lists and bean objects are stored as given, unlike Firebase, which turns them into child
        // nodes.
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = copy(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }
}
