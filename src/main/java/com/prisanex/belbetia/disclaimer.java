/*
 * Shows a static disclaimer screen under the saved theme color, with an up arrow that acts like
 * back. Opening it resets the shared AppFile.coffeeChecked flag to false.
 */
package com.prisanex.belbetia;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class disclaimer extends AppCompatActivity {

    private final String languageCode;
    SharedPreferences prefs;
    String themeColor;
    Resources resources;

    public disclaimer(){
      // Fixed for every instance because the field is final and set only here.
      languageCode= "nat";
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to black here, and it uses the plain styles rather than the _main ones the list
        // screens use; an unknown value keeps the manifest theme and system bar color.
        themeColor = prefs.getString("color", "black");
        if (themeColor.equals("grey")) {
            setTheme(R.style.AppTheme);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
        } else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
        } else if (themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        }

        setContentView(R.layout.activity_disclaimer);
        // Assumes the layout's theme supplies an action bar; getSupportActionBar returns null
        // otherwise, and these calls would throw.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Disclaimer");
        // Cleared every time this screen is created, including after a configuration change.
        AppFile.coffeeChecked= false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns true so the up event stops here instead of going on to super.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
