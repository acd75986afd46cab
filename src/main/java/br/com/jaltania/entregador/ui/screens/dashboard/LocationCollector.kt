package br.com.jaltania.entregador.ui.screens.dashboard

import br.com.jaltania.entregador.data.model.EntregaEmAndamento
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import org.osmdroid.util.GeoPoint

class LocationCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<GeoPoint> {
    override suspend fun emit(value: GeoPoint) {
        // The position is stored before the route check so the map marker moves even when no route
        // is fetched.
        viewModel._uiState.update { it.copy(currentUserLocation = value) }

        // Checar se precisa atualizar a rota
        val entrega = viewModel._uiState.value.entregaAtual
        if (entrega != null) {
            // Se ainda está indo buscar comida, a rota é até o restaurante.
            // Se já está indo entregar, a rota é até o cliente.
            val destPoint = if (isFaseColeta(entrega)) {
                GeoPoint(entrega.restaurante.coordenadas.lat, entrega.restaurante.coordenadas.lon)
            } else {
                GeoPoint(entrega.cliente.endereco.coordenadas.lat, entrega.cliente.endereco.coordenadas.lon)
            }

            // Skips the fetch while a fresh cached route exists for these points, limiting
            // requests to one per key per minute.
            if (shouldRecalculateRoute(value, destPoint)) {
                viewModel.fetchRoute(value, destPoint)
            }
        }
    }
}

/**
 * Until the order is picked up the route leads to the restaurant, afterwards to the client.
 */
internal fun isFaseColeta(andamento: EntregaEmAndamento) =
    listOf("aceita", "entregador_acionado", "pronto_para_coleta").contains(andamento.statusEntrega)
