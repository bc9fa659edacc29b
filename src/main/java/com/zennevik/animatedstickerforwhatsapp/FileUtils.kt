/*
 * Reports whether fileName is inside the parentId folder under internal files storage, creating
 * that folder before listing it.
 */
package com.zennevik.animatedstickerforwhatsapp

import android.content.Context
import android.util.Log

import java.io.File

fun isInInternalAssets(context: Context, parentId: String, fileName: String): Boolean {
    val file = File(context.filesDir, parentId)
    Log.d("check",parentId)
    file.mkdirs()
    return file.list().contains(fileName)
}
