// Stand-in for the app's backend, which these machines don't have: api2.php (getAll, getNearby, getFavs,
// getPdfs) and the Bo & Lev PDF files, served from data.json and pdfs/ beside this file on the JDK's
// built-in HTTP server, on 127.0.0.1 at a free port. Started by the tests and by the start example.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class MoboBackend private constructor(private val server: HttpServer) {
    // The query of each api2.php request, in the order they came.
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    val apiUrl get() = "http://127.0.0.1:${server.address.port}/api/"
    val pdfUrl get() = "http://127.0.0.1:${server.address.port}/pdfs/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path == "/api/api2.php") {
            val query = exchange.requestURI.rawQuery ?: ""
            requests.add(query)
            val params = query.split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val result = api(params)
            if (result == null) send(exchange, 400, "text/plain", "unknown action".toByteArray())
            else send(exchange, 200, "application/json; charset=utf-8", result.toString().toByteArray())
        } else {
            val file = PDFS.listFiles()?.find { "/pdfs/" + it.name == path }
            if (file == null) send(exchange, 404, "text/plain", "not found".toByteArray())
            else send(exchange, 200, "application/pdf", file.readBytes())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun api(params: Map<String, String>): JsonElement? {
        val data = JsonParser.parseString(DATA.readText()).asJsonObject
        val byer = data.getAsJsonArray("byer").map { it.asJsonObject }
        val bedrifter = byer.flatMap { by -> by.getAsJsonArray("bedrifter").map { it.asJsonObject } }
        val lat = params["lat"]?.toDouble()
        val lng = params["lng"]?.toDouble()
        val here = if (lat != null && lng != null) lat to lng else null
        if (here != null) bedrifter.forEach { it.addProperty("distance", km(here, it)) }
        return when (params["action"]) {
            "getAll" -> array(if (here == null) byer else byer.sortedBy { km(here, it) })
            "getNearby" -> here?.let { array(bedrifter.filter { km(here, it) <= NEARBY_KM }.sortedBy { km(here, it) }) }
            "getFavs" -> params["favs"]?.split(",")?.map { it.trim() }
                ?.let { favs -> array(bedrifter.filter { it.get("id").asString in favs }) }
            "getPdfs" -> data.getAsJsonArray("pdfs")
            else -> null
        }
    }

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    companion object {
        private val DIR = File("stubs/backend")
        private val DATA = File(DIR, "data.json")
        private val PDFS = File(DIR, "pdfs")
        private const val NEARBY_KM = 50.0
        private const val EARTH_RADIUS_KM = 6371.0

        fun start() = MoboBackend(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))

        // Great-circle distance in km from here to the place's lat and lng (haversine).
        private fun km(here: Pair<Double, Double>, place: JsonObject): Double {
            val lat1 = Math.toRadians(here.first)
            val lat2 = Math.toRadians(place.get("lat").asDouble)
            val dLat = lat2 - lat1
            val dLng = Math.toRadians(place.get("lng").asDouble - here.second)
            val a = Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2.0)
            return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a))
        }
    }
}
