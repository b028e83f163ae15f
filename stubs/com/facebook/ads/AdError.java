// Stand-in for the ad network (stubs/): no ad is ever served; nothing loads.
package com.facebook.ads;

/**
 * Carries no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
