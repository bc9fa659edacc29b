/*
 * Lists share-target apps in a RecyclerView, showing each app's label and icon. When a row is
 * tapped, it builds an ACTION_SEND intent for a GIF aimed at that app's package and passes it to
 * the caller's callback. onCreateViewHolder stores the parent's context, and onBindViewHolder uses
 * that context to load labels and icons, so binding depends on creation having run first.
 */
package com.zennevik.animatedstickerforwhatsapp.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennevik.animatedstickerforwhatsapp.R
import android.content.pm.ResolveInfo

class ShareImageAdapter(
    val resolveInfos: ArrayList<ResolveInfo>,
    val clickListner: (Intent) -> Unit
): RecyclerView.Adapter<ShareImageAdapter.ItemViewHolder>() {
/**
 * This is set only in onCreateViewHolder, and reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var context: Context
    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val text = itemView.findViewById(R.id.item_text) as TextView
        val image = itemView.findViewById(R.id.item_image) as ImageView
        /**
         * Each call replaces the previous click listener, so a recycled holder targets the package
         * of the row it was last bound to. The context parameter is not read.
         */
        fun bind(context: Context, packageName: String, clickListner: (Intent) -> Unit){
            itemView.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "image/gif"
                // This limits delivery to the one chosen app, and no content extra is attached at
                // this point.
                intent.setPackage(packageName)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                clickListner(intent)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = parent.context
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_image_layout,parent,false))
    }

    override fun getItemCount(): Int {
        return resolveInfos.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val resolveInfo = resolveInfos[position]
        holder.text.text = resolveInfo.activityInfo.loadLabel(context.packageManager).toString()
        Log.d("check",resolveInfo.activityInfo.loadLabel(context.packageManager).toString())
        holder.image.setImageDrawable(resolveInfo.activityInfo.applicationInfo.loadIcon(context.packageManager))
        val pkgName = resolveInfo.activityInfo.applicationInfo.packageName
        holder.bind(context,pkgName,clickListner)
    }
}
