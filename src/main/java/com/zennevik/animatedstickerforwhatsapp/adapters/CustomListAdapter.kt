/*
 * Shows a RecyclerView row for each ListModel, with its sticker_name and four animated previews,
 * and turns a tap on a row into an Intent for StickerDetailActivity. onCreateViewHolder inflates
 * list_item and keeps the parent's context. onBindViewHolder fills the title and four Fresco
 * controllers from stickerimage, then bind attaches the click handler. The Intent is passed to the
 * caller's callback instead of being started here.
 */
package com.zennevik.animatedstickerforwhatsapp.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.zennevik.animatedstickerforwhatsapp.R
import com.zennevik.animatedstickerforwhatsapp.activities.StickerDetailActivity
import com.zennevik.animatedstickerforwhatsapp.model.ListModel

/**
 * listModels is read by position on every bind, so changes to it need the matching notify call to
 * stay in step with getItemCount.
 */
class CustomListAdapter(
    val listModels: ArrayList<ListModel>,
    val clickListner: (Intent) -> Unit
) :
    RecyclerView.Adapter<CustomListAdapter.HorizontalListViewHolder>() {

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which works because RecyclerView
     * creates a holder before it binds one.
     */
    private lateinit var context: Context

    class HorizontalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val context = itemView.context

        internal val title: TextView = itemView.findViewById(R.id.name)
        internal val image1: SimpleDraweeView = itemView.findViewById(R.id.image1)
        internal val image2: SimpleDraweeView = itemView.findViewById(R.id.image2)
        internal val image3: SimpleDraweeView = itemView.findViewById(R.id.image3)
        internal val image4: SimpleDraweeView = itemView.findViewById(R.id.image4)


        /**
         * Replaces any earlier listener on the recycled itemView, so a reused row opens the model
         * it was last bound to.
         */
        fun bind(context: Context, listModel: ListModel, clickListner: (Intent) -> Unit) {
            itemView.setOnClickListener {
                val intent = Intent(context, StickerDetailActivity::class.java)
                intent.putExtra("id", listModel.id)
                intent.putExtra("name", listModel.sticker_name)
                // The callback gets an Intent whose "id" and "name" extras are already filled, and
                // it decides what to do with it.
                clickListner(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalListViewHolder {
        this.context = parent.context
        return HorizontalListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listModels.size
    }

    override fun onBindViewHolder(holder: HorizontalListViewHolder, position: Int) {
        holder.title.text = listModels[position].sticker_name
        // Each model needs at least four stickerimage entries, because indexes 0 to 3 feed image1
        // to image4. setAutoPlayAnimations(true) starts an animation as soon as it is decoded.
        var imageUri: Uri = Uri.parse(listModels[position].stickerimage[0])
        var controller: DraweeController =
            Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true)
                .build()
        holder.image1.controller = controller

        imageUri = Uri.parse(listModels[position].stickerimage[1])
        controller = Fresco.newDraweeControllerBuilder()
            .setUri(imageUri)
            .setAutoPlayAnimations(true)
            .build()
        holder.image2.controller = controller

        imageUri = Uri.parse(listModels[position].stickerimage[2])
        controller = Fresco.newDraweeControllerBuilder()
            .setUri(imageUri)
            .setAutoPlayAnimations(true)
            .build()
        holder.image3.controller = controller

        imageUri = Uri.parse(listModels[position].stickerimage[3])
        controller = Fresco.newDraweeControllerBuilder()
            .setUri(imageUri)
            .setAutoPlayAnimations(true)
            .build()
        holder.image4.controller = controller

        // Binds the click listener to the model at this position.
        holder.bind(context, listModels[position], clickListner)
    }
}
