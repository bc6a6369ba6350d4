/* Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration (not served by any registry here). An ad service: it serves no ad. */
package com.applovin.sdk;

/**
 * Exposes no getters, unlike the SDK's configuration.
 */
public class AppLovinSdkConfiguration {
    final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}
