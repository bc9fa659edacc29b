package com.zennevik.animatedstickerforwhatsapp

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {

    val PREFS_FILENAME = "AnimatedStickerMaker"
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)

}
