/* Stand-in for Facebook Audience Network's Ad (not served by any registry here). An ad service: it serves no ad. */
package com.facebook.ads;

/**
 * Empty, where the library's Ad declares getPlacementId and destroy.
 */
public interface Ad {
}
