/*
 * Runs Google sign-in and then Firebase sign-in in sequence. The button starts the Google chooser
 * for a result, and onActivityResult turns the returned account's ID token into a Firebase
 * credential. Only a successful Firebase sign-in stores the flag and moves on. Any failure in
 * either step shows the same message and keeps the user here to try again.
 */
package com.prisanex.belbetia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Google sign-in for the community, as MainActivity signs in: the Google account's ID token
 * signs in to FirebaseAuth. On success "status" is stored and the community opens.
 */
public class SignIn extends AppCompatActivity {
    /**
     * Ties the chooser's result to this request; results with other codes are passed over.
     */
    private static final int signInRequestCode = 9001;
    private GoogleSignInClient signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Requesting the ID token with the web client id is what makes the returned account carry
        // a token for the Firebase credential.
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build());
        findViewById(R.id.signInButton).setOnClickListener(view ->
                startActivityForResult(signInClient.getSignInIntent(), signInRequestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != signInRequestCode) {
            return;
        }
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, which
            // lands in the catch below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // Firebase answers.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status", true).apply();
                    startActivity(new Intent(this, Community.class));
                    // finish keeps the sign-in screen off the back stack once the user is signed
                    // in.
                    finish();
                } else {
                    signInFailed();
                }
            });
        } catch (ApiException e) {
            signInFailed();
        }
    }

    private void signInFailed() {
        ((TextView) findViewById(R.id.signInStatus)).setText("Sign in failed. Please try again.");
    }
}
