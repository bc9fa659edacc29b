// Stands in for the sticker web API, which cannot be reached here: a small HTTP server on this
// machine's loopback that computes the pack list, each pack's stickers and the sticker files from a
// folder holding one sub-folder per pack (its name is the pack id) with a pack.properties (name,
// publisher) and the sticker images (<sticker id>.gif and <sticker id>.png).
package com.zennevik.animatedstickerforwhatsapp.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Properties

class StickerApiServer(private val packs: File = File(System.getProperty("sticker.api.packs", "stubs/packs"))) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base address to give the app as the system property sticker.api.base. */
    val base = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/sticker_list.php") { reply(it, 200, "application/json", listJson().toString().toByteArray()) }
        server.createContext("/animated_sticker.php") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
                .map { it.split("=", limit = 2) }
                .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
            val stickers = JSONArray()
            packDirs().firstOrNull { it.name == form["sticker_id"] }?.let { pack ->
                for (gif in gifs(pack)) {
                    stickers.put(JSONObject().put("id", gif.nameWithoutExtension).put("gif_image", url(gif))
                        .put("png_image", url(File(pack, gif.nameWithoutExtension + ".png"))))
                }
            }
            reply(exchange, 200, "application/json", JSONObject().put("Animated", stickers).toString().toByteArray())
        }
        server.createContext("/files/") { exchange ->
            val parts = exchange.requestURI.path.removePrefix("/files/").split("/")
            val file = packDirs().firstOrNull { parts.size == 2 && it.name == parts[0] }?.let { File(it, parts[1]) }
            if (file != null && file.isFile) reply(exchange, 200, URLConnection.guessContentTypeFromName(file.name), file.readBytes())
            else reply(exchange, 404, "text/plain", "Not found".toByteArray())
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun packDirs() = packs.listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }

    private fun gifs(pack: File) = pack.listFiles { f -> f.extension == "gif" }.orEmpty().sortedBy { it.name }

    private fun url(file: File) = "$base/files/${file.parentFile.name}/${file.name}"

    private fun listJson() = JSONArray().apply {
        for (pack in packDirs()) {
            val about = Properties().apply { File(pack, "pack.properties").reader().use { load(it) } }
            put(JSONObject().put("id", pack.name).put("publisher_name", about.getProperty("publisher"))
                .put("sticker_name", about.getProperty("name"))
                .put("stickerimage", JSONArray(gifs(pack).map { JSONObject().put("gif_image", url(it)) })))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
