/*
 * Checks that both screens fill their native ad template and that the main screen shows its
 * interstitial before it opens a pack. The stub ad SDK posts every load and close to the main
 * looper, so the interstitial test compares the state before and after idling that looper. It
 * reads MainActivity's private mInterstitialAd by reflection to reach the request the stub keeps.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import com.zennevik.animatedstickerforwhatsapp.activities.StickerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A template counts as showing an ad when it is visible and reads "Ad", the text the stub
     * template sets once it gets an ad.
     */
    private fun assertAdShown(template: TextView) {
        assertEquals(View.VISIBLE, template.visibility)
        assertEquals("Ad", template.text.toString())
    }

    @Test
    fun nativeTemplatesShowTheirAdOnBothScreens() {
        useApi()
        assertAdShown(openMain().findViewById(R.id.my_template))
        assertAdShown(openPack("1", "Happy Colours").findViewById(R.id.my_template))
    }

    private fun pack(activity: MainActivity, id: String) = Intent(activity, StickerDetailActivity::class.java).putExtra("id", id)

    @Test
    fun loadedInterstitialIsShownFirstAndThePackOpensWhenItCloses() {
        useApi()
        val activity = openMain()
        val interstitial = MainActivity::class.java.getDeclaredField("mInterstitialAd")
            .apply { isAccessible = true }.get(activity) as InterstitialAd
        // The rating comes from the AdMob network extras of the last load request; each !! fails
        // the test if no request was made or it lacks those extras.
        fun rating() = interstitial.lastRequest!!.networkExtras[AdMobAdapter::class.java]!!.getString("max_ad_content_rating")
        assertEquals(Constants.MAX_AD_RATING, rating())
        assertTrue(interstitial.isLoaded)

        activity.clickListner(pack(activity, "1"))
        // Nothing has started yet, because the stub only posts onAdClosed; the pack opens once the
        // looper runs that callback.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
        // Loaded again with the same rating after the close, so the app made a fresh request for
        // the next tap.
        assertTrue(interstitial.isLoaded)
        assertEquals(Constants.MAX_AD_RATING, rating())
    }

    @Test
    fun withNoInterstitialLoadedThePackOpensAtOnce() {
        useApi()
        val activity = openMain()
        activity.clickListner(pack(activity, "1"))
        // The interstitial is showing now, so none is loaded.
        val other = pack(activity, "2")
        activity.clickListner(other)
        // assertSame shows the app started the very intent it was handed, without waiting for an
        // ad.
        assertSame(other, shadowOf(activity).nextStartedActivity)
    }
}
