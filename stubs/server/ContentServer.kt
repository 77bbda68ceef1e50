// Stands in for the app's content server (ApigService: video categories and ring columns, their paged
// lists, search, hot words, phone area, config, feedback, agreements, and the media files they point at),
// which can't be had here. Serves /server/content.json on 127.0.0.1; run alone: main [port, default 8088].
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO

class ContentServer private constructor(private val http: HttpServer) {
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    companion object {
        private val gson = Gson()
        private val data: JsonObject by lazy {
            val text = ContentServer::class.java.getResourceAsStream("/server/content.json")!!
                .use { it.readBytes().toString(Charsets.UTF_8) }
            JsonParser.parseString(text).asJsonObject
        }

        /** Feedback received (content), newest last. */
        val feedbacks: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

        fun start(port: Int = 0): ContentServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            http.createContext("/") { ex ->
                try {
                    handle(ex)
                } catch (e: Exception) {
                    send(ex, 500, "text/plain", e.toString().toByteArray())
                } finally {
                    ex.close()
                }
            }
            http.start()
            return ContentServer(http)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            println("content server at " + start(args.firstOrNull()?.toInt() ?: 8088).baseUrl)
        }

        private fun handle(ex: HttpExchange) {
            val path = ex.requestURI.path
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}") + "/"
            if (path.startsWith("/media/")) return media(ex, path.substringAfterLast('/'))
            if (path.startsWith("/agreement/")) return agreement(ex, path.substringAfterLast('/').removeSuffix(".html"))
            val p = params(ex)
            val answer = when {
                path.endsWith("/p/q_col_sub") -> byId(p, "subs") { JsonObject().apply { add("cols", it) } }
                path.endsWith("/p/q_colres") -> byId(p, "rings") { page(p, ring(it, base)) }
                path.endsWith("/p/q_colres_vr") -> byId(p, "videos") { page(p, video(it, base)) }
                path.endsWith("/p/q_skw") -> ok(data["hotWords"])
                path.endsWith("/p/search") -> search(p, base)
                path.endsWith("/phonearea.php") -> area(p["number"])
                path.endsWith("/s.gif") -> ok(gson.toJsonTree(p))
                path.endsWith("/gj_app/v1/configInfo/list.json") -> config(p["configKey"], base)
                path.endsWith("/gj_app/v1/feedback/add.json") -> feedback(p)
                path.endsWith("/gj_app/v1/protocol/config/getConfig.json") -> ok(JsonArray().apply {
                    data["agreements"].asJsonObject.keySet().forEach { k ->
                        add(JsonObject().apply { addProperty("key", k); addProperty("url", "${base}agreement/$k.html") })
                    }
                })
                else -> return send(ex, 404, "text/plain", "no such path: $path".toByteArray())
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        }

        /** Query string, form body and JSON body, all in one map. */
        private fun params(ex: HttpExchange): Map<String, String> {
            val m = HashMap<String, String>()
            ex.requestURI.rawQuery?.let { form(it, m) }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
            if (body.startsWith("{")) {
                JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) ->
                    if (!v.isJsonNull) m[k] = if (v.isJsonPrimitive) v.asString else v.toString()
                }
            } else if (body.isNotEmpty()) form(body, m)
            return m
        }

        private fun form(s: String, m: MutableMap<String, String>) = s.split('&').filter { it.isNotEmpty() }.forEach {
            val kv = it.split('=', limit = 2)
            m[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

        private fun ok(d: JsonElement?) = result(200, "ok", d)

        private fun result(code: Int, message: String, d: JsonElement?) = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", d)
        }

        /** The list under data[table][id], turned into the answer's data by [f]. */
        private fun byId(p: Map<String, String>, table: String, f: (JsonArray) -> JsonElement): JsonObject {
            val id = p["id"] ?: return result(400, "id is required", null)
            val list = data[table].asJsonObject[id] ?: return result(404, "no such column: $id", null)
            return ok(f(list.asJsonArray))
        }

        /** Page px (from 0) of ps items (default 20). */
        private fun page(p: Map<String, String>, all: List<JsonObject>): JsonArray {
            val ps = p["ps"]?.toIntOrNull() ?: 20
            val px = p["px"]?.toIntOrNull() ?: 0
            return JsonArray().apply { all.drop(px * ps).take(ps).forEach { add(it) } }
        }

        private fun ring(list: JsonArray, base: String) = list.map { e ->
            e.asJsonObject.deepCopy().apply { addProperty("audiourl", "${base}media/${get("id").asString}.mp3") }
        }

        private fun video(list: JsonArray, base: String) = list.map { e ->
            val v = e.asJsonObject
            val id = v["id"].asString
            JsonObject().apply {
                addProperty("id", id)
                addProperty("nm", v["nm"].asString)
                addProperty("url", "${base}media/$id.mp4")
                addProperty("pvurl", "${base}media/$id.png")
                add("song", JsonObject().apply { add("name", v["song"]); add("singer", v["singer"]) })
            }
        }

        /** Rings whose title or singer contains w; data is null when nothing matches. */
        private fun search(p: Map<String, String>, base: String): JsonObject {
            val w = p["w"]?.trim()
            if (w.isNullOrEmpty()) return result(400, "w is required", null)
            val hits = data["rings"].asJsonObject.entrySet().flatMap { ring(it.value.asJsonArray, base) }
                .filter { it["title"].asString.contains(w, true) || it["singer"].asString.contains(w, true) }
            return ok(if (hits.isEmpty()) null else page(p, hits))
        }

        /** Longest prefix of the number's digits found in the area table. */
        private fun area(number: String?): JsonObject {
            var digits = number?.filter { it.isDigit() } ?: ""
            if (digits.length > 11 && digits.startsWith("86")) digits = digits.substring(2)
            if (digits.isEmpty()) return result(400, "number is required", null)
            val areas = data["areas"].asJsonObject
            val a = (digits.length downTo 1).firstNotNullOfOrNull { areas[digits.substring(0, it)] }?.asJsonArray
                ?: return result(404, "unknown number: $digits", null)
            return ok(JsonObject().apply {
                addProperty("province", a[0].asString)
                addProperty("city", a[1].asString)
                addProperty("sp", a[2].asString)
            })
        }

        /** configValue is the config's value as a JSON string, with a relative downloadUrl made absolute. */
        private fun config(key: String?, base: String): JsonObject {
            if (key.isNullOrEmpty()) return result(400, "configKey is required", null)
            val c = data["configs"].asJsonObject[key]?.asJsonObject ?: return result(404, "no such config: $key", null)
            val value = c["value"].asJsonObject.deepCopy()
            value["downloadUrl"]?.let { if (!it.asString.startsWith("http")) value.addProperty("downloadUrl", base + it.asString) }
            return ok(JsonObject().apply {
                add("status", c["status"])
                addProperty("configValue", value.toString())
            })
        }

        private fun feedback(p: Map<String, String>): JsonObject {
            val content = p["content"]?.trim()
            if (content.isNullOrEmpty()) return result(400, "反馈内容不能为空", null)
            feedbacks.add(mapOf("content" to content))
            return ok(gson.toJsonTree("反馈已收到 (#${feedbacks.size})"))
        }

        private fun agreement(ex: HttpExchange, key: String) {
            val a = data["agreements"].asJsonObject[key]?.asJsonArray
                ?: return send(ex, 404, "text/plain", "no such agreement: $key".toByteArray())
            val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${a[0].asString}</title></head>" +
                "<body><h3>${a[0].asString}</h3><p>${a[1].asString}</p></body></html>"
            send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
        }

        /** Placeholder bytes by extension: silent mp3 frames, an mp4 header, a cover image. */
        private fun media(ex: HttpExchange, name: String) {
            val id = name.substringBeforeLast('.')
            when (name.substringAfterLast('.')) {
                "mp3" -> send(ex, 200, "audio/mpeg", ByteArray(417 * 40).also {
                    for (i in it.indices step 417) { it[i] = -1; it[i + 1] = 0xFB.toByte(); it[i + 2] = 0x90.toByte(); it[i + 3] = 0xC4.toByte() }
                })
                "mp4" -> send(ex, 200, "video/mp4", ByteArrayOutputStream().apply {
                    write(byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray())
                    val free = id.toByteArray()
                    write(byteArrayOf(0, 0, 0, (8 + free.size).toByte()) + "free".toByteArray() + free)
                }.toByteArray())
                "png" -> send(ex, 200, "image/png", ByteArrayOutputStream().also { out ->
                    val img = BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB)
                    val rgb = id.hashCode() or 0x404040
                    for (x in 0 until 90) for (y in 0 until 160) img.setRGB(x, y, rgb)
                    ImageIO.write(img, "png", out)
                }.toByteArray())
                else -> send(ex, 404, "text/plain", "no such file: $name".toByteArray())
            }
        }

        private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.write(body)
        }
    }
}
