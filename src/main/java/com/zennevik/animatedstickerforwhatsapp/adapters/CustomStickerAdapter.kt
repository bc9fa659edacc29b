/*
 * Shows one animated sticker for each AnimatedImageModel of the pack parentId and keeps a local
 * copy of each gif under filesDir/parentId. If isInInternalAssets reports the gif present, it is
 * shown through a FileProvider URI. Otherwise gif_image is loaded from its URI, and once Fresco's
 * main disk cache holds that download, the cached file is copied to the local path. So an early
 * bind loads remotely, and a later bind after caching stores the file for reuse. A tap reports the
 * relative path and the model to the caller.
 */
package com.zennevik.animatedstickerforwhatsapp.adapters

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.zennevik.animatedstickerforwhatsapp.R
import com.zennevik.animatedstickerforwhatsapp.isInInternalAssets
import com.zennevik.animatedstickerforwhatsapp.model.AnimatedImageModel
import java.io.File
import java.io.FileInputStream

/**
 * parentId is the pack folder, used both for local file paths and for the path passed on click.
 */
class CustomStickerAdapter(
    val parentId: String,
    val stickerModels: ArrayList<AnimatedImageModel>,
    val clickListner: (String, AnimatedImageModel) -> Unit
) : RecyclerView.Adapter<CustomStickerAdapter.ListViewHolder>() {

    /**
     * Set in onCreateViewHolder before any bind reads it.
     */
    private lateinit var context: Context

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val context = itemView.context
        internal val image: SimpleDraweeView = itemView.findViewById(R.id.image)

        fun bind(
            context: Context,
            id: String,
            stickerModel: AnimatedImageModel,
            clickListner: (String, AnimatedImageModel) -> Unit
        ) {
            itemView.setOnClickListener {
                // For example, parentId "pack1" and id "42" give "pack1/42.gif". This is the same
                // path, relative to filesDir, that onBindViewHolder checks and writes.
                clickListner(id + "/" + stickerModel.id + ".gif", stickerModel)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        this.context = parent.context
        return ListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_sticker_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return stickerModels.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // The name checked is id plus ".gif" under parentId, matching the File built just below.
        if (isInInternalAssets(context, parentId, stickerModels[position].id + ".gif")) {
            Log.d("check", stickerModels[position].id + " yes")
            val finalLocalImage: File = File(
                context.filesDir,
                parentId + "/" + stickerModels[position].id + ".gif"
            )
            // getUriForFile needs this authority and the file's folder to be configured for the
            // app's FileProvider. Otherwise it throws.
            val finalImageUri = FileProvider.getUriForFile(context, "com.zennevik.animatedstickerforwhatsapp.authority", finalLocalImage)
            val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(finalImageUri)
                .setAutoPlayAnimations(true)
                .build()

            holder.image.controller = controller
        } else {
            Log.d("check", stickerModels[position].id + " no")
            // The gif is not yet stored locally, so it is shown from the remote gif_image address.
            val imageUri: Uri = Uri.parse(stickerModels[position].gif_image)
            val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true)
                .build()

            holder.image.controller = controller

            // Copy the gif from Fresco's disk cache into internal storage once it is cached
            val imageRequest = ImageRequest.fromUri(imageUri)!!
            // The key is made the same way Fresco makes it for the request above. hasKey is
            // therefore true only once that download is on disk, and on the first bind nothing is
            // usually copied.
            val cacheKey =
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context)
            val imagePipelineFactory: ImagePipelineFactory = ImagePipelineFactory.getInstance()
            if (imagePipelineFactory.mainFileCache.hasKey(cacheKey)) {
                // Depends on the main file cache returning a file-backed resource. Calling copyTo
                // with overwrite true replaces an existing file and creates the missing parentId
                // folder.
                val file = (imagePipelineFactory.mainFileCache.getResource(cacheKey) as FileBinaryResource).file
                FileInputStream(file).close()

                file.copyTo(
                    File(context.filesDir, parentId + "/" + stickerModels[position].id + ".gif"),
                    true
                )
            }

        }
        // Rebinding on every bind keeps a recycled view's click tied to its current model.
        holder.bind(context, parentId, stickerModels[position], clickListner)
    }
}
