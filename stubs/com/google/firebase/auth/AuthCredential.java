// Stand-in for Firebase Authentication (not served here): signs in the credential it is given, in memory.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
