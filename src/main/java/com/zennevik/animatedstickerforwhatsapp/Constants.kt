package com.zennevik.animatedstickerforwhatsapp

object Constants {
    // The system property sticker.api.base points the API at another server, such as the
    // replacement in stubs/.
    private val API_BASE get() = System.getProperty("sticker.api.base", "https://api.example/animatedsticker/api")
    val LIST_JSON_URL get() = "$API_BASE/sticker_list.php"
    val DETAIL_JSON_URL get() =
        "$API_BASE/animated_sticker.php"
    val WRITE_PERMISSION_NO_RESULT = 2
    /**
     * Passed as AdMob's max_ad_content_rating extra on interstitial requests.
     */
    val MAX_AD_RATING = "G"
}
