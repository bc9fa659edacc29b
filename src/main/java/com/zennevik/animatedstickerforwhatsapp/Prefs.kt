/*
 * Holds the app's private SharedPreferences file, which is opened once when a Prefs object is
 * constructed.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {

    val PREFS_FILENAME = "AnimatedStickerMaker"
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

}
