/*
 * Google sign-in feeding Firebase authentication for subclass screens. startSignIn opens the
 * Google account picker, onActivityResult turns the chosen account's ID token into a Firebase
 * credential, and handleSignInResult signs in with it and stores the email in preferences. User
 * changes reach setCurrentUser through the auth state listener, registered only between onStart
 * and onStop, which sets the location key and calls the subclass hooks. onCreate must run first,
 * since the other methods use the clients it builds.
 */
package renrovia.noaaweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import weather.Logger;

public abstract class SignInActivity extends BillingAdActivity
        implements FirebaseAuth.AuthStateListener {
    private static final String TAG = "renrovia.noaaweather.SignInActivity";

    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    private GoogleSignInClient googleSignInClient;

    /**
     * On success only the email is stored; the user change itself is left to onAuthStateChanged,
     * while a failure is logged and reported through onSignInFailed with no message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        GoogleSignInAccount account = result.getSignInAccount();
        final String email = account.getEmail();
        AuthCredential credential = GoogleAuthProvider.getCredential(
                account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            Logger.errorWithThrowable(TAG, task.getException());
                            onSignInFailed(null);
                        } else {
                            NoaaWeather.preferences.edit()
                                    .putString("email_address", email)
                                    .apply();
                        }
                    }
                });
    }

    private void setCurrentUser(FirebaseUser user) {
        // Compared by reference, so hooks fire only when the user object changes; repeated null
        // calls do nothing.
        if (currentUser != user) {
            if (user != null) {
                currentUser = user;
                NoaaWeather.setLocationKey(user.getUid());
                onUserSignedIn(user);
            } else {
                currentUser = null;
                // The subclass hook runs before the stored email and location key are cleared.
                onUserSignedOut();
                NoaaWeather.preferences.edit()
                        .remove("email_address")
                        .apply();
                NoaaWeather.setLocationKey(null);
            }
        }
    }

    public abstract void onUserSignedIn(FirebaseUser user);
    public abstract void onUserSignedOut();
    public abstract void onSignInFailed(String errorMessage);

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        setCurrentUser(firebaseAuth == null ? null : firebaseAuth.getCurrentUser());
    }

    protected void startSignIn() {
        // The same request code is matched in onActivityResult to pick out this result.
        startActivityForResult(googleSignInClient.getSignInIntent(),
                9002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9002) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                handleSignInResult(result);
            } else {
                // A cancelled or failed pick is treated as signed out.
                setCurrentUser(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAuth = FirebaseAuth.getInstance();

        googleSignInClient = GoogleSignIn.getClient(
                this, new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build());
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        firebaseAuth.removeAuthStateListener(this);
    }

    protected void signOut() {
        FirebaseAuth.getInstance().signOut();
        setCurrentUser(null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getEmailAddress() {
        // The stored email is preferred; the signed-in user's email is the fallback, and an empty
        // string comes back when neither is set.
        String email = NoaaWeather.preferences.getString(
                "email_address", "");
        if (TextUtils.isEmpty(email) && currentUser != null) {
            email = currentUser.getEmail();
        }
        return email;
    }
}
