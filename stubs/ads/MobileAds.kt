// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// Only the members that the app calls; every request is answered on the main thread with a blank ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

internal fun answer(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

open class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder {
            extras[adapterClass] = networkExtras
            return this
        }

        fun build() = AdRequest(extras)
    }
}

class InterstitialAd(val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set
    /** The request that filled this ad, kept as the SDK would send it. */
    var lastRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        lastRequest = request
        // Every load succeeds here one looper turn later; the real SDK may fail and call
        // onAdFailedToLoad.
        answer { isLoaded = true }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        // No ad is drawn: the close is posted at once, while the real ad closes when the user
        // dismisses it.
        answer { adListener?.onAdClosed() }
    }
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) {
        answer { builder.nativeListener?.onUnifiedNativeAdLoaded(UnifiedNativeAd()) }
    }

    class Builder(val context: Context, val adUnitId: String) {
        internal var nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder {
            nativeListener = listener
            return this
        }

        fun withAdListener(listener: AdListener) = this

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(this)
    }
}
