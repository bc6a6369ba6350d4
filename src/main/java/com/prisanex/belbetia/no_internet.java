/*
 * Shows a full-screen notice while the device is offline. Try again closes the screen only once
 * Wi-Fi or mobile data reports a connection. Back finishes this activity together with the ones
 * below it in the task, so it leaves the app instead of returning to the screen that opened this
 * one.
 */
package com.prisanex.belbetia;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class no_internet extends AppCompatActivity {

    Button tryAgainButton;
    Resources resources;
    /**
     * Looks only at the Wi-Fi and mobile network types; either one being connected gives true, and
     * a type the device lacks comes back null and counts as not connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (networkInfo != null && networkInfo.isConnected())
                || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        resources=getResources();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int color=resources.getColor(R.color.colorPrimary);
        getWindow().setStatusBarColor(color);

        tryAgainButton =  findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetworkAvailable = isNetworkAvailable(getApplicationContext());
                // While still offline the click does nothing and the notice stays on screen.
                if (isNetworkAvailable){
                    finish();
                }
            }
        });
    }
}
