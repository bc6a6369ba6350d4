/*
 * Keeps one interstitial at a time. init starts the SDK with the constructor's activity. Each
 * loadAd call replaces the current ad with a new one built on the activity passed in. showAd shows
 * it only once the SDK reports it loaded. The loaded flag follows that ad's events and is passed
 * to the listener on error.
 */
package ads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/** An Audience Network interstitial ad: init, load, show, with the events on one listener. */
public class InterstitialHelper {
    private final Activity activity;
    private final String adUnitId;
    private final InterstitialListener listener;
    private InterstitialAd interstitialAd;
    /**
     * Set true on load and false on dismiss; loadAd does not reset it.
     */
    private boolean loaded;

    public InterstitialHelper(Activity activity, String adUnitId, InterstitialListener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void init() {
        AudienceNetworkAds.initialize(activity);
    }

    public void loadAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity, adUnitId);
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onAdError(adError.getErrorMessage(), loaded);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loaded = false;
                listener.onAdClosed();
            }
        }).build());
    }

    public void showAd() {
        // Does nothing when no ad has been requested yet or the current one has not finished
        // loading.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
