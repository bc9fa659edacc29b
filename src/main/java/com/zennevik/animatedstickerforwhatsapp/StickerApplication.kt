/*
 * Sets up process-wide state at launch: a Prefs instance stored in the companion, assigned before
 * super.onCreate(), and then Fresco.
 */
package com.zennevik.animatedstickerforwhatsapp

import androidx.multidex.MultiDexApplication

import com.facebook.drawee.backends.pipeline.Fresco

class StickerApplication : MultiDexApplication() {

    companion object {
        lateinit var prefs: Prefs
    }

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
        Fresco.initialize(this)
    }

}
