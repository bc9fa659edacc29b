/*
 * Checks the pack screen: its title and three-column grid built from the stub API's answer, that
 * closing it lets Volley's dispatcher threads end, and the connection toast when no server
 * answers.
 */
package com.zennevik.animatedstickerforwhatsapp

import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.zennevik.animatedstickerforwhatsapp.adapters.CustomStickerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackDetailTest {
    @Test
    fun actionBarShowsThePackNameAndTheGridHoldsItsStickers() {
        useApi()
        val activity = openPack("2", "Cool Shades")
        assertEquals("Cool Shades", activity.supportActionBar!!.title)
        val grid = stickerGrid(activity, 5)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        val stickers = (grid.adapter as CustomStickerAdapter).stickerModels
        assertEquals(listOf("201", "202", "203", "204", "205"), stickers.map { it.id })
        // The stub API builds sticker urls from its own base and the pack folder, so these match
        // only while useApi points at the shared server.
        assertEquals("${api.base}/files/2/201.gif", stickers[0].gif_image)
        assertEquals("${api.base}/files/2/201.png", stickers[0].png_image)
    }

    @Test
    fun closingThePackStopsItsRequestThreads() {
        useApi()
        // Counts live Volley dispatcher threads in the whole JVM, so the test compares with the
        // count taken before the screen opened rather than with zero.
        fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher || it is CacheDispatcher }
        val before = volleyThreads()
        val screen = packScreen("1", "Happy Colours")
        stickerGrid(screen.get(), 4)
        // The controller drives the rest of the lifecycle, which openPack alone could not do.
        screen.pause().stop().destroy()
        waitFor("the request threads to stop") { volleyThreads() == before }
    }

    @Test
    fun unreachableServerShowsTheToast() {
        // The test expects nothing to listen on port 1, so the request fails.
        useApi("http://127.0.0.1:1")
        openPack("2", "Cool Shades")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Problem with Internet connection." }
    }
}
