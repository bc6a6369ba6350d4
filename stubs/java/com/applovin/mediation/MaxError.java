/* Stand-in for the AppLovin MAX SDK's MaxError (not served by any registry here). An ad service: it serves no ad. */
package com.applovin.mediation;

/**
 * Carries only a message, while the SDK's MaxError also gives getCode.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
