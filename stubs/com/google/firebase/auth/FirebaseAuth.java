// Stand-in for Firebase Authentication (not served here): signs in the credential it is given, in memory.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told at once (on the main thread) and after every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Signs in the account of a Google ID token: its subject and email when the token carries them
     * (a JWT), else an account derived from the token itself.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid = null, email = null;
        String token = credential.idToken;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                uid = claims.optString("sub", null);
                email = claims.optString("email", null);
            } catch (IllegalArgumentException | JSONException e) {
                return Tasks.forException(new IllegalArgumentException("malformed ID token", e));
            }
        }
        if (uid == null) {
            uid = UUID.nameUUIDFromBytes(String.valueOf(token).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
        FirebaseUser user = new FirebaseUser(uid, email);
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            main.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
