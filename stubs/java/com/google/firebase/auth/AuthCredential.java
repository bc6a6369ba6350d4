/* Stand-in for Firebase Auth's AuthCredential (Firebase is not served by any registry here). */
package com.google.firebase.auth;

/**
 * Holds only the ID token; no getProvider.
 */
public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
