/*
 * Callbacks through which InterstitialHelper reports load, close and failure of its ad.
 */
package ads;

/** What InterstitialHelper reports about its interstitial ad. */
public interface InterstitialListener {
    void onAdLoaded();

    void onAdClosed();

    /** The error message, and whether the ad had been loaded before it failed. */
    void onAdError(String error, boolean wasLoaded);
}
