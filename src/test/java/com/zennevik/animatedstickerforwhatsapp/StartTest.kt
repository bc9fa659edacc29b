/*
 * Checks start-up in one test: the prefs object writes to the AnimatedStickerMaker shared
 * preferences, Fresco is initialized, and the launcher intent opens MainActivity with its pack
 * list.
 */
package com.zennevik.animatedstickerforwhatsapp

import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationSetsUpPrefsAndFrescoAndLauncherOpensMainScreen() {
        useApi()
        val app = RuntimeEnvironment.getApplication() as StickerApplication
        // commit writes at once, so a read of the same file through the context right after sees
        // the value.
        prefs.prefs.edit().putString("seen", "yes").commit()
        assertEquals("yes", app.getSharedPreferences("AnimatedStickerMaker", 0).getString("seen", null))
        assertTrue(Fresco.hasBeenInitialized())

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Checked after building, because the component is part of the launch intent that the
        // package manager resolved.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertNotNull(activity.findViewById<RecyclerView>(R.id.listView))
    }
}
