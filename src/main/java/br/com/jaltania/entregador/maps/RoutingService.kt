package br.com.jaltania.entregador.maps

import android.content.Context
import br.com.jaltania.entregador.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.osmdroid.bonuspack.routing.OSRMRoadManager
import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

/**
 * Asks the OSRM route service for the road from start to end, off the main thread.
 */
object RoutingService {
    suspend fun getRoadFromServer(context: Context, start: GeoPoint, end: GeoPoint): Road? = withContext(Dispatchers.IO) {
        val roadManager = OSRMRoadManager(context, context.packageName)
        roadManager.setService(BuildConfig.OSRM_SERVICE_URL)
        roadManager.getRoad(arrayListOf(start, end))
    }
}
