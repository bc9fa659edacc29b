/*
 * Holds a sticker list entry: id, publisher and sticker names, and image strings.
 */
package com.zennevik.animatedstickerforwhatsapp.model

data class ListModel(var id:String,var publisher_name:String,var sticker_name: String,var stickerimage:ArrayList<String>)
