/*
 * Checks what a tap on a sticker in the pack screen does. Without write permission the app asks
 * for it, and with permission but no local copy it shows a wait toast. With a copy it writes
 * AnimatedStickers/sticker.gif under external files and opens a bottom sheet listing the apps that
 * take image/gif. The share tests install fake target apps in Robolectric's package manager and
 * check the chooser the app starts, which wraps an ACTION_SEND for one package. tapCopiedSticker
 * must run before sheet, which only reads the latest dialog.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zennevik.animatedstickerforwhatsapp.activities.StickerDetailActivity
import com.zennevik.animatedstickerforwhatsapp.adapters.ShareImageAdapter
import com.zennevik.animatedstickerforwhatsapp.model.AnimatedImageModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Installs an app with an activity that takes ACTION_SEND image/gif. */
    private fun installShareTarget(packageName: String, label: String) {
        // nonLocalizedLabel lets the package manager give the label without a string resource.
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(info)
        val component = ComponentName(packageName, "$packageName.Share")
        pm.addActivityIfNotPresent(component)
        // This filter is what makes the activity match a query for ACTION_SEND with image/gif.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND, "image/gif"))
    }

    /** Opens pack 1 with a local copy of its first sticker and taps that sticker. */
    private fun tapCopiedSticker(): StickerDetailActivity {
        useApi()
        installShareTarget("com.example.gallery", "Gallery")
        installShareTarget("com.whatsapp", "WhatsApp")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The file takes the place of the copy the pack screen would make after a download, so the
        // tap can share at once; copyTo relies on each test starting with a new data dir.
        File("stubs/packs/1/101.gif").copyTo(File(app.filesDir, "1/101.gif"))
        val activity = openPack("1", "Happy Colours")
        stickerGrid(activity, 4).getChildAt(0).performClick()
        waitFor("the share sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return activity
    }

    /**
     * Fails unless a dialog was shown and the latest one is a BottomSheetDialog.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /**
     * The uri the share must carry: the fixed AnimatedStickers/sticker.gif under external files,
     * through the app's FileProvider authority.
     */
    private fun sharedUri(activity: StickerDetailActivity): Uri = FileProvider.getUriForFile(activity,
        "com.zennevik.animatedstickerforwhatsapp.authority", File(activity.getExternalFilesDir(null), "AnimatedStickers/sticker.gif"))

    private fun assertChooserFor(packageName: String, activity: StickerDetailActivity) {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(packageName, send.`package`)
        assertEquals("image/gif", send.type)
        assertEquals(sharedUri(activity), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Without this flag the target app could not read the content uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun tapWithoutWritePermissionAsksForIt() {
        useApi()
        val activity = openPack("1", "Happy Colours")
        stickerGrid(activity, 4).getChildAt(0).performClick()
        // Robolectric records the request instead of showing it, and no sheet opens while it is
        // pending.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Constants.WRITE_PERMISSION_NO_RESULT, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tapOnStickerNeitherCopiedNorCachedShowsTheWaitToast() {
        useApi()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openPack("1", "Happy Colours")
        // Called directly with a sticker the grid never loaded or copied, so the app has no file
        // to share.
        activity.clickListner("1/109.gif", AnimatedImageModel("109", "${api.base}/files/1/109.gif", "${api.base}/files/1/109.png"))
        assertEquals("Wait..Downloading Sticker.", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(File(activity.getExternalFilesDir(null), "AnimatedStickers/sticker.gif").exists())
    }

    @Test
    fun tapOnCopiedStickerOpensTheSheetWithItAndTheShareTargets() {
        val activity = tapCopiedSticker()
        val shared = File(activity.getExternalFilesDir(null), "AnimatedStickers/sticker.gif")
        assertArrayEquals(File("stubs/packs/1/101.gif").readBytes(), shared.readBytes())
        val targets = (sheet().findViewById<RecyclerView>(R.id.shareList)!!.adapter as ShareImageAdapter).resolveInfos
        // WhatsApp is expected first even though it was installed second.
        assertEquals(listOf("com.whatsapp", "com.example.gallery"), targets.map { it.activityInfo.packageName })
    }

    @Test
    fun tapOnShareTargetStartsAChooserForThatApp() {
        val activity = tapCopiedSticker()
        val list = sheet().findViewById<RecyclerView>(R.id.shareList)!!
        // The sheet's list lays out its rows later, so the test waits for both before tapping the
        // second, the gallery app.
        waitFor("the share targets") { list.childCount == 2 }
        list.getChildAt(1).performClick()
        assertChooserFor("com.example.gallery", activity)
    }

    @Test
    fun shareWithWhatsAppStartsAChooserForWhatsApp() {
        val activity = tapCopiedSticker()
        sheet().findViewById<Button>(R.id.shareWithWhatsApp)!!.performClick()
        assertChooserFor("com.whatsapp", activity)
        // The WhatsApp button also closes the sheet.
        assertFalse(sheet().isShowing)
    }
}
