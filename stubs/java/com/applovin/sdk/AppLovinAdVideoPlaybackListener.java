/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. The type of the listener the bridge leaves out (null) when it shows a
 * rewarded video.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
