/*
 * Stand-in for the cloud's HTTP server: serves the answers of StandIn on this machine's loopback
 * address, at a free port, and the offered apks under /apk/.
 */
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object CloudServer {
    private var server: HttpServer? = null

    /** Starts the server once and returns its base address. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> exchange.use { answer(it) } }
            it.start()
            server = it
        }
        return "http://${running.address.address.hostAddress}:${running.address.port}"
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (path.startsWith("/apk/")) {
            val apk = StandIn.apk(path.removePrefix("/apk/"))
            if (apk == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, apk.length())
                apk.inputStream().use { it.copyTo(exchange.responseBody) }
            }
            return
        }
        val reply = when (path) {
            "/saas/operations" -> StandIn.operations(start())
            "/device/search" -> StandIn.search(query["serial"] ?: "")
            "/device/add" -> StandIn.add(query["serial"] ?: "", query["code"] ?: "")
            "/device/get" -> StandIn.device(query["serial"] ?: "")
            else -> null
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val body = Gson().toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
