/*
 * Only inflates its layout; nothing on this screen is handled in code, so what it shows lives
 * entirely in activity_server_info.
 */
package com.prisanex.belbetia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Opened by the splash when the upgrade check says "appupgrade": this version is no longer served. */
public class ServerInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_info);
    }
}
