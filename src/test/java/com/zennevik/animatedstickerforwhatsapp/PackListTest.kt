/*
 * Checks the main screen's pack list against the stub API: one row per pack with its name and four
 * preview images, and a row tap that opens the pack screen with that pack's id and name. A 200
 * answer with JSON of another shape must leave the list empty and show no toast, and an
 * unreachable server must show the connection toast. Rows are read as RecyclerView children, so
 * the tests first wait until the list has laid them out.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sun.net.httpserver.HttpServer
import com.zennevik.animatedstickerforwhatsapp.activities.StickerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PackListTest {
    /**
     * Reads the name of the row at that child position; only rows that are laid out exist as
     * children.
     */
    private fun RecyclerView.name(row: Int) = getChildAt(row).findViewById<TextView>(R.id.name).text.toString()

    @Test
    fun rowsShowThePacksThatTheServerHolds() {
        useApi()
        val list = openMain().findViewById<RecyclerView>(R.id.listView)
        waitFor("the pack rows") { list.childCount == 2 }
        assertEquals(listOf("Happy Colours", "Cool Shades"), listOf(list.name(0), list.name(1)))
        for (image in listOf(R.id.image1, R.id.image2, R.id.image3, R.id.image4)) {
            assertNotNull(list.getChildAt(0).findViewById<SimpleDraweeView>(image).controller)
        }
    }

    @Test
    fun responseThatIsNotTheExpectedJsonLeavesTheListEmpty() {
        var answered = false
        // Port 0 lets the system pick a free port; this one-off server gives an answer the stub
        // API never sends.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = "{\"error\": \"no packs\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            // Set only after the body is written, so the wait below ends once the whole answer has
            // gone out.
            answered = true
        }
        server.start()
        try {
            useApi("http://127.0.0.1:${server.address.port}")
            val list = openMain().findViewById<RecyclerView>(R.id.listView)
            waitFor("the server's answer") { answered }
            // A few more looper turns after the answer give a late list update or toast the chance
            // to appear before the asserts.
            repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertEquals(0, list.adapter!!.itemCount)
            assertNull(ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableServerShowsTheToast() {
        useApi("http://127.0.0.1:1")
        openMain()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Problem with Internet connection." }
    }

    @Test
    fun tapOnRowOpensThePackWithItsIdAndName() {
        useApi()
        val activity = openMain()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        waitFor("the pack rows") { list.childCount == 2 }
        list.getChildAt(1).performClick()
        waitFor("the pack to open") { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StickerDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("2", opened.getStringExtra("id"))
        assertEquals("Cool Shades", opened.getStringExtra("name"))
    }
}
