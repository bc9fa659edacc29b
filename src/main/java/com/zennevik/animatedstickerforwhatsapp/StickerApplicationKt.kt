/*
 * A top-level prefs shortcut that reads StickerApplication.prefs lazily, on first access.
 */
@file:JvmName("StickerApplicationKt")

package com.zennevik.animatedstickerforwhatsapp

val prefs: Prefs by lazy { StickerApplication.prefs }
