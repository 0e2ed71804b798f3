// Stand-in for the app's backend server: answers the app's calls on 127.0.0.1 from a JSON data file.
package backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object BackendStub {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var server: HttpServer? = null

    /** Push tokens posted, by the session token that posted them. */
    val pushTokens = mutableMapOf<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun start(dataFile: File, port: Int) {
        stop()
        val data = json.fromJson(dataFile.readText()) as Map<String, Any>
        val users = data["users"] as Map<String, Any>
        val payments = data["payments"] as Map<String, Any>
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                val token = exchange.requestHeaders.getFirst("Authorization")
                val id = exchange.requestURI.query?.substringAfter("id=", "")
                val (code, body) = when (exchange.requestURI.path) {
                    "/user" -> users[token]?.let { 200 to it } ?: (401 to mapOf("message" to "Unknown session"))
                    "/payment-status" -> payments[id]?.let { 200 to mapOf("status" to it) }
                        ?: (404 to mapOf("message" to "Unknown payment"))
                    "/service-locations" -> 200 to data["service_locations"]
                    "/push-token" -> if (token in users) {
                        pushTokens[token!!] = (json.fromJson(exchange.requestBody.reader().readText()) as Map<*, *>)["token"]
                        200 to emptyMap<String, Any>()
                    } else 401 to mapOf("message" to "Unknown session")
                    else -> 404 to mapOf("message" to "Not found")
                }
                val bytes = json.toJson(body).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
