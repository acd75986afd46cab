/*
 * Supplies one route to the dashboard map. A cached entry younger than CACHE_DURATION_MS is
 * reused; otherwise RoutingService is asked for the route, which is stored with its fetch time and
 * written to the UI state. isRoutingLoading is set before the request and cleared on every exit
 * path.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import android.util.Log
import br.com.jaltania.entregador.maps.RoutingService
import kotlinx.coroutines.flow.update
import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

class FetchRouteBlock(
    private val cacheKey: RouteCacheKey,
    private val viewModel: DashboardViewModel,
    private val start: GeoPoint,
    private val end: GeoPoint,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // 1. Verificar Cache da ViewModel
        val cachedEntry = routeCache[cacheKey]
        val now = System.currentTimeMillis()

        // An entry stored at 10 000 ms is reused through 69 999 ms. At 70 000 ms its age equals
        // the 60 000 ms limit, so a new request is made.
        if (cachedEntry != null && (now - cachedEntry.second < CACHE_DURATION_MS)) {
            Log.d("MAPA", "✅ MAPA: Rota recuperada do cache da ViewModel.")
            viewModel._uiState.update { it.copy(route = cachedEntry.first, isRoutingLoading = false) }
            return
        }

        Log.d("MAPA", "MAPA: Solicitando nova rota ao RoutingService...")
        viewModel._uiState.update { it.copy(isRoutingLoading = true) }

        try {
            val road = RoutingService.getRoadFromServer(viewModel.context, start, end)
            if (road != null && road.mStatus == Road.STATUS_OK) {
                Log.d("MAPA", "✅ MAPA: Rota recebida com sucesso. Status: ${road.mStatus}")
                // Only OK routes are cached, so a null or failed result is retried on the next
                // call.
                routeCache[cacheKey] = Pair(road, System.currentTimeMillis())
                viewModel._uiState.update { it.copy(route = road, isRoutingLoading = false) }
            } else {
                val status = if (road != null) road.mStatus else "NULL"
                Log.e("MAPA", "❌ MAPA: Falha ao obter Road válida. Status: $status")
                viewModel._uiState.update { it.copy(route = null, isRoutingLoading = false) }
            }
        } catch (e: Exception) {
            // An exception clears only the loading flag, so the previous route stays on the map.
            Log.e("MAPA", "❌ MAPA: Exceção na busca de rota: ${e.message}")
            viewModel._uiState.update { it.copy(isRoutingLoading = false) }
        }
    }
}
