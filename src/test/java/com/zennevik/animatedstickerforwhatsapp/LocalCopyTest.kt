/*
 * Follows sticker 101 of pack 1 from download to local copy. The first bind only brings it into
 * Fresco's disk cache, and the next bind writes files/1/101.gif with the served bytes. A bind
 * after that shows the sticker from a FileProvider uri of that copy. Every step waits on the main
 * looper because Fresco works on its own threads.
 */
package com.zennevik.animatedstickerforwhatsapp

import androidx.core.content.FileProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.zennevik.animatedstickerforwhatsapp.adapters.CustomStickerAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalCopyTest {
    @Test
    fun downloadedStickerIsCopiedOnTheNextBindAndThenShownFromTheCopy() {
        useApi()
        val activity = openPack("1", "Happy Colours")
        val grid = stickerGrid(activity, 4)
        val sticker = (grid.adapter as CustomStickerAdapter).stickerModels[0]
        // The key is computed the way Fresco stores the download, so the disk cache can be asked
        // whether it holds it.
        val key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(sticker.gif_image)!!, null)
        waitFor("the download in the disk cache") { ImagePipelineFactory.getInstance().mainFileCache.hasKey(key) }
        val copy = File(activity.filesDir, "1/101.gif")
        assertFalse(copy.exists())

        grid.adapter!!.notifyItemChanged(0)
        waitFor("the local copy") { copy.exists() }
        assertArrayEquals(File("stubs/packs/1/101.gif").readBytes(), copy.readBytes())

        grid.adapter!!.notifyItemChanged(0)
        val local = FileProvider.getUriForFile(activity, "com.zennevik.animatedstickerforwhatsapp.authority", copy)
        waitFor("the sticker shown from its copy") { Fresco.getImagePipeline().isInBitmapMemoryCache(local) }
    }
}
