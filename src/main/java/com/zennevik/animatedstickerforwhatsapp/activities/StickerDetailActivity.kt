/*
 * Shows the stickers of one pack in a three-column grid and lets the user share any of them as a
 * GIF. onCreate asks the view model to load the pack by id, then rebuilds the grid adapter
 * whenever its animatedModels LiveData emits. onCreate also builds sortedInfos, the ranked list of
 * share targets, which every later tap reuses. A tap goes to clickListner: it finds the GIF
 * locally or in Fresco's disk cache, copies it to a shared file, exposes it through FileProvider
 * and opens a bottom sheet with share options. A native ad is also requested, and its template
 * stays hidden until an ad arrives.
 */
package com.zennevik.animatedstickerforwhatsapp.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.binaryresource.BinaryResource
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zennevik.animatedstickerforwhatsapp.Constants
import com.zennevik.animatedstickerforwhatsapp.R
import com.zennevik.animatedstickerforwhatsapp.adapters.CustomStickerAdapter
import com.zennevik.animatedstickerforwhatsapp.adapters.ShareImageAdapter
import com.zennevik.animatedstickerforwhatsapp.model.AnimatedImageModel
import com.zennevik.animatedstickerforwhatsapp.viewModels.StickerDetailViewModel
import java.io.File
import java.io.FileInputStream

class StickerDetailActivity : AppCompatActivity() {
    /**
     * Pack id from the launching intent, used for the view model query, the adapter and the folder
     * under filesDir where cached GIFs are copied.
     */
    private lateinit var id: String
    private lateinit var name: String

    private lateinit var stickerDetailViewModel: StickerDetailViewModel
    /**
     * Activities that accept ACTION_SEND of image/gif, with label-matched apps first, then the
     * rest, each appearing once.
     */
    var sortedInfos = ArrayList<ResolveInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_detail)
        id = intent.getStringExtra("id")
        name = intent.getStringExtra("name")
        supportActionBar?.title = name
        stickerDetailViewModel = ViewModelProvider(this).get(StickerDetailViewModel::class.java)
        stickerDetailViewModel.getList(id)
        val recyclerView = findViewById<RecyclerView>(R.id.stickerView)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Each emission builds a new adapter from the whole list instead of updating the old one;
        // taps pass the sticker's relative path and model to clickListner.
        stickerDetailViewModel.animatedModels.observe(this, Observer { list ->
            val customAdapter =
                CustomStickerAdapter(id, list) { str, item -> clickListner(str, item) }
            recyclerView.adapter = customAdapter
        })

        val intentToResolve = Intent(Intent.ACTION_SEND)
        intentToResolve.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intentToResolve.type = "image/gif"
        val resInfo = packageManager.queryIntentActivities(intentToResolve, 0)
        // Well-known messaging apps come first, followed by every other share target
        sortedInfos = ArrayList()
        val pList = listOf<String>("Whatsapp", "Facebook", "Messanger", "Instagram", "Photos", "Telegram", "Twitter", "Hangouts")
        // Each resolved app label is checked case-insensitively against pList, and break adds an
        // activity at most once even if its label matches several names, e.g. a label containing
        // both "Facebook" and "Messenger".
        for (it in resInfo) {
            for (str in pList) {
                if (it.activityInfo.applicationInfo.loadLabel(packageManager).toString()
                        .contains(str, ignoreCase = true)
                ) {
                    sortedInfos.add(it)
                    break
                }
            }
        }
        // Every result is appended again, including ones already added above.
        sortedInfos.addAll(resInfo)
        // The same ResolveInfo objects were added twice, so distinct() keeps only the first
        // occurrence: preferred apps stay in front and the others keep query order.
        sortedInfos = ArrayList(sortedInfos.distinct())

        val template = findViewById<TemplateView>(R.id.my_template)
        // Hidden up front so no empty ad area shows if loading fails or is slow.
        template.visibility = View.GONE
        val adBuilder = AdLoader.Builder(this, getString(R.string.native_2_ad))
        // Runs only once an ad has loaded; it then shows the template, styles it and binds the ad.
        adBuilder.forUnifiedNativeAd {
            Log.d("check", "true")
            findViewById<TemplateView>(R.id.my_template).visibility = View.VISIBLE
            val styles =
                    NativeTemplateStyle.Builder().build()
            findViewById<TemplateView>(R.id.my_template).setStyles(styles)
            findViewById<TemplateView>(R.id.my_template).setNativeAd(it)
        }
                .withAdListener(object : AdListener() {
                    // On failure nothing happens, so the template stays GONE.
                    override fun onAdFailedToLoad(adError: Int) {

                    }
                })
                .withNativeAdOptions(
                        NativeAdOptions.Builder()
                                .build()
                )
                .build()
                .loadAd(AdRequest.Builder().build())
    }

    fun clickListner(path: String, stickerModel: AnimatedImageModel) {
        if (isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // path is relative to filesDir; if the sticker was already saved there, the cache
            // lookup below is skipped.
            var file = File(filesDir, path)
            if (!file.exists()) {
                // Take the sticker from Fresco's disk cache if it has already been downloaded
                val uri = Uri.parse(stickerModel.gif_image)
                val imageRequest = ImageRequest.fromUri(uri)!!
                val cacheKey =
                        DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this)
                val isInCache = ImagePipelineFactory.getInstance().mainFileCache.hasKey(cacheKey)
                if (isInCache) {
                    val resource: BinaryResource =
                        ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey)
                    // The cast assumes the disk cache returns a file-backed resource; any other
                    // resource type would throw here.
                    val cachedFile: File = (resource as FileBinaryResource).file
                    val inputStream = FileInputStream(cachedFile)
                    inputStream.close()
                    // The copy target is built from the pack id and sticker id rather than from
                    // path, and copyTo creates the missing parent folder.
                    file = File(filesDir, "$id/${stickerModel.id}.gif")
                    cachedFile.copyTo(file, true)
                } else {
                    // Not on disk and not yet cached: the tap only shows a toast and returns
                    // without opening the dialog.
                    Log.d("check", file.absolutePath)
                    Toast.makeText(this, "Wait..Downloading Sticker.", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            val animatedStickersDir = File(getExternalFilesDir(null), "AnimatedStickers")
            if (!animatedStickersDir.exists()) {
                animatedStickersDir.mkdir()
            }
            // Every share writes to the same fixed name, overwriting the previous sticker, so only
            // the latest one exists here.
            val stickerFile = File(animatedStickersDir, "sticker.gif")
            Log.d("check", stickerFile.absolutePath)
            file.copyTo(stickerFile, true)
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(
                    this,
                    "com.zennevik.animatedstickerforwhatsapp.authority",
                    stickerFile
            )
            val shareDialog = BottomSheetDialog(this)
            val v = layoutInflater.inflate(R.layout.share_image, null)
            shareDialog.setContentView(v)
            val shareImage = v.findViewById<SimpleDraweeView>(R.id.shareImage)
            val shareList = v.findViewById<RecyclerView>(R.id.shareList)
            shareList.layoutManager = GridLayoutManager(this, 4)
            shareList.adapter =
                    ShareImageAdapter(sortedInfos) { invokeShareImage(uri, it) }
            // Because the URI is the same for every sticker, stale Fresco entries for it would
            // show the previously shared GIF; clearing memory and both disk caches for this URI
            // makes the preview load the new file.
            Fresco.getImagePipeline().evictFromMemoryCache(uri)
            Fresco.getImagePipelineFactory().mainFileCache.remove(SimpleCacheKey(uri.toString()))
            Fresco.getImagePipelineFactory().smallImageFileCache.remove(SimpleCacheKey(uri.toString()))
            val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build()
            shareImage.controller = controller
            val imageButton = v.findViewById<ImageView>(R.id.closeDialog)
            imageButton.setOnClickListener {
                shareDialog.dismiss()
            }
            val button = v.findViewById<Button>(R.id.shareWithWhatsApp)
            // The WhatsApp shortcut is forced visible whatever the layout default is.
            button.visibility = View.VISIBLE
            button.setOnClickListener {
                shareDialog.dismiss()
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // setPackage restricts the send intent to WhatsApp, and the read-grant flag lets
                // it open the FileProvider URI.
                intent.setPackage("com.whatsapp")
                intent.type = "image/gif"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(Intent.createChooser(intent, "Share Using.."))
            }
            shareDialog.show()
        } else
            ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Constants.WRITE_PERMISSION_NO_RESULT
            )
    }

    /**
     * it is the intent supplied by ShareImageAdapter for the chosen target; the sticker URI is
     * attached as EXTRA_STREAM before launching it through a chooser.
     */
    private fun invokeShareImage(uri: Uri, it: Intent) {
        it.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(it, "Share Using.."))
    }

    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED for the given context and
     * permission.
     */
    fun isPermissionGranted(callingContext: Context, permission: String): Boolean {
        return (ContextCompat.checkSelfPermission(
                callingContext, permission
        ) == PackageManager.PERMISSION_GRANTED)
    }
}
