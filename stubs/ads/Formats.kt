// Stand-in for the Google Mobile Ads SDK's native ad formats (com.google.android.gms.ads.formats).
package com.google.android.gms.ads.formats

/** A blank native ad: the stand-in serves no content. */
class UnifiedNativeAd {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
