// Stand-in for Firebase Realtime Database (not served here): a location that value listeners watch.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final String path;
    final List<ValueEventListener> listeners = new ArrayList<>();

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The listener gets the current value at once (on the main thread) and after each change; a
     * listener added twice is told once.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            Query registered = registered();
            if (!registered.listeners.contains(listener)) registered.listeners.add(listener);
            database.notifyLater(registered);
        }
        return listener;
    }

    /** The current value, read once. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(path, database.read(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            registered().listeners.remove(listener);
        }
    }

    private Query registered() {
        for (Query query : database.listening) {
            if (query.path.equals(path)) return query;
        }
        database.listening.add(this);
        return this;
    }

    void deliver(DataSnapshot snapshot) {
        for (ValueEventListener listener : new ArrayList<>(listeners)) {
            listener.onDataChange(snapshot);
        }
    }
}
