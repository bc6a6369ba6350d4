/* Stand-in for the AppLovin MAX SDK's MaxAd (not served by any registry here). An ad service: it serves no ad. */
package com.applovin.mediation;

/**
 * None of the SDK's getters, such as getAdUnitId, exist here.
 */
public interface MaxAd {
}
