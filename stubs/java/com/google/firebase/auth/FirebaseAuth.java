/*
 * Stand-in for Firebase Auth's FirebaseAuth (Firebase is not served by any registry here). A
 * sign-in service: signing in with a Google credential takes the user's id, e-mail and name from
 * the ID token's claims and keeps that user as the current one until signOut.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /**
     * Kept in memory only; Firebase Auth keeps the user across restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // An ID token is a JWT: header.payload.signature, the payload base64url JSON.
            String[] parts = credential.getIdToken().split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            // No server is asked: the uid is the token's sub claim, not one Firebase assigns.
            String uid = claims.getString("sub");
            FirebaseUser user = new FirebaseUser(uid, claims.optString("email", null), claims.optString("name", null));
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
