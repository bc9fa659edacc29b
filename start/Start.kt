/*
 * Starts its own stub API server rather than the shared one and builds MainActivity from the
 * launcher intent through its whole set-up. It waits until every visible row's four previews hold
 * an image, prints the title and pack names, and renders the window's decor view into a bitmap
 * that it saves as PNG.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zennevik.animatedstickerforwhatsapp.stubs.StickerApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start: runs the app under Robolectric, its host here, against the sticker API replacement in
 * stubs/, opening it from the launcher intent as a launcher would. It prints what the main screen
 * shows and writes it to target/main-screen.png. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val server = StickerApiServer()
        useApi(server.base)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        val previews = listOf(R.id.image1, R.id.image2, R.id.image3, R.id.image4)
        waitFor("the pack list and its previews") {
            // childCount > 0 keeps an empty list from passing, since all over no rows is true.
            list.childCount > 0 && (0 until list.childCount).all { row ->
                previews.all { list.getChildAt(row).findViewById<SimpleDraweeView>(it).hierarchy.hasImage() }
            }
        }
        println("Title: ${activity.supportActionBar?.title}")
        for (row in 0 until list.childCount) {
            println("Pack: ${list.getChildAt(row).findViewById<TextView>(R.id.name).text}")
        }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's size, so the whole window is captured.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap)) // starts the previews' fade-in, which the second draw shows done
        // This moves the looper's simulated clock a second ahead, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so quality 100 makes no difference; the path is relative to the working
        // directory.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/main-screen.png")
        server.stop()
    }
}
