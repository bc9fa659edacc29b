/*
 * Shows the sticker list from MainViewModel and puts an interstitial ad in front of each list
 * click, with a native ad template above. onCreate loads the interstitial, observes listModels to
 * rebuild the adapter, and requests the native ad. A click goes to clickListner, which stores the
 * target Intent in adIntent and then either shows the interstitial or starts the Intent at once.
 * When the interstitial closes, the listener reads adIntent. This works because show() is only
 * called after adIntent has been assigned.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.NativeAdOptions
import com.zennevik.animatedstickerforwhatsapp.adapters.CustomListAdapter
import com.zennevik.animatedstickerforwhatsapp.viewModels.MainViewModel

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    private lateinit var mainViewModel: MainViewModel
    private lateinit var mInterstitialAd: InterstitialAd
    // This is lateinit and is set only in clickListner, so onAdClosed relies on a click having
    // assigned it first.
    lateinit var adIntent: Intent
    // Every interstitial AdRequest reuses this bundle, so each request carries the same
    // max_ad_content_rating.
    var extras: Bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this)


        // The template stays hidden until the forUnifiedNativeAd callback gets an ad, so an empty
        // template is never shown.
        my_template.visibility = View.GONE


        mInterstitialAd = InterstitialAd(this)


        mInterstitialAd.adUnitId = getString(R.string.detail_interstitial)
        extras.putString("max_ad_content_rating", Constants.MAX_AD_RATING)

        mInterstitialAd.loadAd(
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        )


        // After the interstitial closes, load the next one and open the pending pack
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(
                    AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                )
                startActivity(adIntent)
            }
        }



        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        listView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        // Each list the view model emits replaces the whole adapter, and its item clicks go to
        // clickListner.
        mainViewModel.listModels.observe(this,androidx.lifecycle.Observer { listModels ->
            val adapter = CustomListAdapter(listModels) { obj: Intent -> clickListner(obj) }
            listView.adapter = adapter
        })

        val builder = AdLoader.Builder(this, getString(R.string.native_1_ad))

        builder.forUnifiedNativeAd { unifiedNativeAd ->
            Log.d("check", "true")
            my_template.visibility = View.VISIBLE
            val styles = NativeTemplateStyle.Builder().build()
            my_template.setStyles(styles)
            my_template.setNativeAd(unifiedNativeAd)

        }

        // A native ad that fails to load leaves nothing to do, because the template is still
        // hidden.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {

            }
        })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())



    }

    fun clickListner(adIntent: Intent) {
        this.adIntent = adIntent

        // If no interstitial has finished loading, the pack opens directly, so the click still
        // goes through.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            startActivity(adIntent)
        }
    }
}
