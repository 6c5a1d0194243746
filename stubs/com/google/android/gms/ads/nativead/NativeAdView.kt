// Stand-in for the Google Mobile Ads native ad view, whose library is not served here. No ad is
// ever loaded into it.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.widget.FrameLayout

/**
 * Only a FrameLayout; the real view also takes a NativeAd and its asset views.
 */
class NativeAdView(context: Context) : FrameLayout(context)
