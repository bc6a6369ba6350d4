/*
 * Offers a privacy-policy link, opened through a view intent by whatever app handles it, and an
 * accept button that stores the flag and replaces this screen with MainActivity.
 */
package com.prisanex.belbetia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * The first-run terms. Accepting stores "login", which the splash reads to open MainActivity
 * directly from then on.
 */
public class Terms extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        findViewById(R.id.privacy).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wallpapers.example/BelbeTia/Terms/privacy_policy.html"))));
        findViewById(R.id.accept).setOnClickListener(view -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("login", true).apply();
            startActivity(new Intent(this, MainActivity.class));
            // Called right after startActivity so the slide animations apply to this switch;
            // finish keeps the terms off the back stack.
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            finish();
        });
    }
}
