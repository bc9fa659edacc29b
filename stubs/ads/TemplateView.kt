// Stand-in for the Google native ad templates (com.google.android.ads.nativetemplates): a plain
// view that reads "Ad" once an ad is set.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeTemplateStyle private constructor() {
    class Builder {
        fun build() = NativeTemplateStyle()
    }
}

class TemplateView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Ignores the style; the real template applies it to its views.
     */
    fun setStyles(styles: NativeTemplateStyle) {}

    fun setNativeAd(ad: UnifiedNativeAd) {
        gravity = Gravity.CENTER
        text = "Ad"
    }
}
