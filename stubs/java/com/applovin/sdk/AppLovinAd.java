/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
