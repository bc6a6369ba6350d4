/*
 * Shows the settings screen. It applies the saved color theme, mirrors two notification
 * preferences in switches, and routes taps on five rows to a theme picker, a credits dialog, an
 * email chooser, a share chooser and a web page. Switch states are written back to preferences,
 * and the matching messaging topics are subscribed or unsubscribed, only in onDestroy. Choosing a
 * color stores it under the color key and restarts this activity so that onCreate applies the new
 * theme.
 */
package com.prisanex.belbetia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import androidx.preference.PreferenceManager;

public class settingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tappable rows; each one uses this activity as its click listener, and onClick tells them
     * apart by view id.
     */
    RelativeLayout colorRow, creditsRow, shareRow, emailRow, teamRow;
    Switch notification1Switch, notification2Switch;
    private SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    /**
     * Switch states captured in onDestroy just before they are saved.
     */
    boolean notification1On;
    boolean notification2On;
    /**
     * Stored preferences read in onCreate; they are true when never set and are used only to
     * preset the switches.
     */
    boolean notification1Enabled;
    boolean notification2Enabled;
    /**
     * Set when a color is picked; because it is static, it stays set after the activity restarts.
     */
    static boolean colorChanged;
    RadioGroup colorGroup;
    RadioButton greyButton, blueButton, blackButton;
    AlertDialog colorDialog;
    SharedPreferences themePreferences;
    SharedPreferences.Editor themeEditor;
    /**
     * theme drives this screen's styling; dialogTheme is read again each time a dialog opens, so
     * the picker can preselect the current color.
     */
    String theme, dialogTheme;;
    int accentColor;
    Resources resources;
    RelativeLayout colorPreview;
    TextView versionText;
    /**
     * Applies the theme before setContentView so the inflated views use it; an unknown color keeps
     * the theme already in place. Then sets up a centered custom title with an up arrow, presets
     * the switches and registers row clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeEditor =  themePreferences.edit();

        try {
            theme = themePreferences.getString("color","black");
        } catch (NullPointerException e){ e.printStackTrace();}

        if (theme.equals("grey")) {
            setTheme(R.style.AppTheme);
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#1f2c34"));
        } else if(theme.equals("blue")){
            setTheme(R.style.AppThemeBlue);
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#09314b"));

        } else if(theme.equals("black")) {
            setTheme(R.style.AppThemeBlack);
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }

        setContentView(R.layout.activity_settings2);

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setTitle("Settings");
        versionText = (TextView) findViewById(R.id.version);
        // The label text is fixed in code, not read from the installed package.
        versionText.setText("1.1.8");

        // Attach a custom view to action bar to make title center aligned.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.settings_center_title);
        // Must come after setDisplayOptions, which replaces every display flag and would otherwise
        // drop the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colorRow = (RelativeLayout) findViewById(R.id.relativeLayout2);
        emailRow = (RelativeLayout) findViewById(R.id.module4);
        creditsRow = (RelativeLayout) findViewById(R.id.module5);
        shareRow = (RelativeLayout) findViewById(R.id.module6);
        teamRow = (RelativeLayout) findViewById(R.id.module7);
        notification1Switch = (Switch) findViewById(R.id.switch1);
        notification2Switch = (Switch) findViewById(R.id.switch2);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        AppFile.coffeeChecked = false;
        notification1Enabled = preferences.getBoolean("Notification1", true);
        notification2Enabled = preferences.getBoolean("Notification2", true);
        // Presets each switch from its stored value, so a first launch shows both switches on.
        if (notification1Enabled== true){
            notification1Switch.setChecked(true);
        } else {
            notification1Switch.setChecked(false);
        }
        if (notification2Enabled== true){
            notification2Switch.setChecked(true);
        } else {
            notification2Switch.setChecked(false);
        }

        colorRow.setOnClickListener(this);
        emailRow.setOnClickListener(this);
        creditsRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        teamRow.setOnClickListener(this);

    }

    /**
     * Saves both switch states and brings the Firebase Cloud Messaging topics a and b into line
     * with them. Because this runs only on destroy, toggling a switch has no effect until the
     * screen closes or restarts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        notification1On = notification1Switch.isChecked();
        notification2On = notification2Switch.isChecked();
        // apply writes asynchronously. The subscribe or unsubscribe call runs whether or not the
        // value changed, so each close re-syncs the topic.
        if (notification1On){
            preferencesEditor.putBoolean("Notification1",true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic("a");
        } else {
            preferencesEditor.putBoolean("Notification1",false).apply();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("a");
        }
        if (notification2On){
            preferencesEditor.putBoolean("Notification2",true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic("b");
        } else {
            preferencesEditor.putBoolean("Notification2",false).apply();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("b");
        }
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Builds the theme picker from color_dialog, checks the button for the stored color and shows
     * it in an AlertDialog; picking a color saves it and restarts the screen.
     */
    private void showColorDialog() {

        try {
            dialogTheme = themePreferences.getString("color","black");
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        resources = getResources();

// show dialog custom box in settings activity.
        ViewGroup root = findViewById(android.R.id.content);
        // Inflating against the content view with attachToRoot false gives correct layout params
        // while leaving the view free for the dialog to take.
        View history = LayoutInflater.from(this).inflate(R.layout.color_dialog, root, false);

        colorGroup = (RadioGroup)history.findViewById(R.id.radioGrp);
        greyButton = (RadioButton)history.findViewById(R.id.radio1);
        blueButton = (RadioButton)history.findViewById(R.id.radio2);
        blackButton = (RadioButton)history.findViewById(R.id.radio3);
        colorPreview = (RelativeLayout)history.findViewById(R.id.lay);

        // Preselection happens before the listener is attached; otherwise this toggle would fire
        // onCheckedChanged and restart the screen at once.
        if(dialogTheme.equals("grey")) {
            greyButton.toggle();
        } else if(dialogTheme.equals("blue")) {
            blueButton.toggle();
        } else if(dialogTheme.equals("black")) {
            blackButton.toggle();
        }

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch stores its color, shows that primary color in the preview and sets
                // colorChanged. An id outside the three leaves the preference unchanged but still
                // restarts the screen.
                if (checkedId == R.id.radio1) {

                    themeEditor.putString("color", "grey");
                    themeEditor.apply();
                    accentColor = resources.getColor(R.color.colorPrimary);
                    colorPreview.setBackgroundColor(accentColor);
                    colorChanged = true;

                } else if (checkedId == R.id.radio2) {

                    themeEditor.putString("color", "blue");
                    themeEditor.apply();
                    accentColor = resources.getColor(R.color.colorPrimaryBlue);
                    colorPreview.setBackgroundColor(accentColor);
                    colorChanged = true;

                } else if (checkedId == R.id.radio3) {

                    themeEditor.putString("color", "black");
                    themeEditor.apply();
                    accentColor = resources.getColor(R.color.colorPrimaryBlack);
                    colorPreview.setBackgroundColor(accentColor);
                    colorChanged = true;
                }
                // finish followed by startActivity(getIntent()) relaunches this screen so that
                // onCreate reads the new color; the zero transitions hide the swap.
                colorDialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });

        AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setView(history);
        colorDialog = alertadd.create();
        colorDialog.show();
    }


    // show custom credit dialog box in settings activity.
    private void showCreditsDialog() {


        try {
            dialogTheme = themePreferences.getString("color","grey");
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        resources = getResources();

// show dialog custom box in settings activity.
        ViewGroup root = findViewById(android.R.id.content);
        // Inflated the same way as the color picker, then shown in a plain AlertDialog with no
        // buttons.
        View credits = LayoutInflater.from(this).inflate(R.layout.credits, root, false);

        AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
        alertadd.setView(credits);
        alertadd.create().show();
    }

    /**
     * super finishes the activity; the fade-out replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(0, android.R.anim.fade_out);
    }

    //when settings tab items are selected
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case (R.id.module5): {
                showCreditsDialog();
                break;
            }
            case (R.id.module4): {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps and fills in
                // the recipient.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts
                        (
                                "mailto", "contact@mail.example", null
                        ));
                Intent intent = Intent.createChooser(email, "Send email...");
                startActivity(intent);
                break;
            }
            case R.id.module6: {
                // The package name makes the shared store address point at this app's own listing.
                String link = getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, " 🔥  Get amazing wallpapers from this app 🔥 https://play.google.com/store/apps/details?id=" +link);
                shareIntent.setType("text/plain");
                Intent lastIntent = Intent.createChooser(shareIntent, "Share Via:");
                startActivity(lastIntent);
                break;
            }
            case R.id.module7: {
                // Opens the team page in whatever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://site.example/team/"));
                startActivity(intent);
                break;
            }
            case R.id.relativeLayout2: {
                showColorDialog();
                break;
            }
        }
    }

    /**
     * The up arrow finishes the activity with a fade-out, like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
