package com.zennevik.animatedstickerforwhatsapp

/**
 * Passed as AdMob's max_ad_content_rating extra on interstitial requests.
 */
object Constants {
    val LIST_JSON_URL = "https://api.example/animatedsticker/api/sticker_list.php"
    val DETAIL_JSON_URL =
        "https://api.example/animatedsticker/api/animated_sticker.php"
    val WRITE_PERMISSION_NO_RESULT = 2
    val MAX_AD_RATING = "G"
}
