// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.OSRMRoadManager (osmbonuspack is not
// served): asks an OSRM-style route service by HTTP and reads its JSON answer into a Road.
package org.osmdroid.bonuspack.routing

import android.content.Context
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.osmdroid.util.GeoPoint

class OSRMRoadManager(context: Context, private val userAgent: String) : RoadManager() {
    private var serviceUrl = ""

    fun setService(serviceUrl: String) {
        this.serviceUrl = serviceUrl
    }

    /**
     * GET <service>{lon},{lat};{lon},{lat}?overview=full&geometries=geojson. A failed request gives
     * STATUS_TECHNICAL_ISSUE, an answer without a route STATUS_INVALID.
     */
    override fun getRoad(waypoints: ArrayList<GeoPoint>): Road {
        val coordinates = waypoints.joinToString(";") { "${it.longitude},${it.latitude}" }
        val body = try {
            val connection = URL("$serviceUrl$coordinates?overview=full&geometries=geojson").openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", userAgent)
            try {
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            return Road(Road.STATUS_TECHNICAL_ISSUE)
        }

        val json = JsonParser.parseString(body).asJsonObject
        val routes = json.getAsJsonArray("routes")
        if (json.get("code")?.asString != "Ok" || routes == null || routes.size() == 0) {
            return Road(Road.STATUS_INVALID)
        }
        // Only the first route's length, duration and shape are read; osmbonuspack's manager also
        // builds the road's legs, nodes and bounding box, which this Road does not carry.
        val route = routes[0].asJsonObject
        val road = Road(Road.STATUS_OK)
        road.mLength = route.get("distance").asDouble / 1000.0
        road.mDuration = route.get("duration").asDouble
        for (point in route.getAsJsonObject("geometry").getAsJsonArray("coordinates")) {
            val lonLat = point.asJsonArray
            road.mRouteHigh.add(GeoPoint(lonLat[1].asDouble, lonLat[0].asDouble))
        }
        return road
    }
}
