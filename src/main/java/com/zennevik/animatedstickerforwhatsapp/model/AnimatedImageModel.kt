/*
 * Holds one animated image record: an id plus GIF and PNG image strings.
 */
package com.zennevik.animatedstickerforwhatsapp.model

data class AnimatedImageModel(var id:String,var gif_image:String,var png_image:String)
