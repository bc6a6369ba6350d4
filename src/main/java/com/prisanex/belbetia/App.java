/*
 * Application subclass that initializes the Audience Network ads SDK at process start and, on
 * Android 8.0 and later, registers a high-importance "Download" notification channel.
 */
package com.prisanex.belbetia;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application {
    private void createDownloadChannel() {
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                "Download",
                "Downloads",
                NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Downloading...");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        createDownloadChannel();
    }
}
