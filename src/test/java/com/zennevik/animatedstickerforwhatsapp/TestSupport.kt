/*
 * Holds helpers shared by the Robolectric tests: one lazily started stub API server, a system
 * property that points the app at an API base, and a loop that runs the main looper until a
 * condition holds or fails. Builders return the main or pack screen fully set up. Tests call
 * useApi before opening a screen.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.zennevik.animatedstickerforwhatsapp.activities.StickerDetailActivity
import com.zennevik.animatedstickerforwhatsapp.stubs.StickerApiServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The sticker API replacement with the sample packs, one for the whole test run. */
val api: StickerApiServer by lazy { StickerApiServer() }

fun useApi(base: String = api.base) {
    System.setProperty("sticker.api.base", base)
}

/** Runs the main looper until [done] holds; Volley and Fresco deliver from their own threads. */
fun waitFor(what: String, done: () -> Boolean) {
    // 1000 rounds with a 20 ms sleep give about twenty seconds before the test fails, naming what
    // it waited for.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun openPack(id: String, name: String): StickerDetailActivity = packScreen(id, name).get()

fun packScreen(id: String, name: String): ActivityController<StickerDetailActivity> {
    // FileProvider keeps the roots of the first data dir it saw; each test has a new one.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    val intent = Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity::class.java)
    // setup runs the lifecycle through resume and makes the screen visible; packScreen returns the
    // controller so a test can later pause, stop and destroy it.
    return Robolectric.buildActivity(StickerDetailActivity::class.java, intent.putExtra("id", id).putExtra("name", name))
        .setup()
}

/** The sticker grid of [activity], once it shows [count] stickers. */
fun stickerGrid(activity: StickerDetailActivity, count: Int): RecyclerView {
    val grid = activity.findViewById<RecyclerView>(R.id.stickerView)
    waitFor("the stickers") { grid.childCount == count }
    return grid
}
