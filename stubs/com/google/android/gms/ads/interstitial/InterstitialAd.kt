// Stand-in for the Google Mobile Ads interstitial, whose library is not served here. The app only
// names the type; no ad is ever loaded.
package com.google.android.gms.ads.interstitial

/**
 * Empty here; the real class also has load and show.
 */
abstract class InterstitialAd
