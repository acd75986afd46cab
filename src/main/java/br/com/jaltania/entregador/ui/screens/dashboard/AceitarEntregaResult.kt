/*
 * Turns the result of an accept-delivery request into dashboard state and gets polling running
 * again, since the view model stops polling before it sends the request.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import androidx.lifecycle.viewModelScope
import br.com.jaltania.entregador.util.Resource
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

class AceitarEntregaResult(
    private val idsPedidos: List<Int>,
    private val viewModel: DashboardViewModel,
) : suspend (Resource<Unit>) -> Unit {
    override suspend operator fun invoke(result: Resource<Unit>) {
        when (result) {
            is Resource.Success -> {
                // Two or more ids get the batch message; a single id gets the single-delivery
                // message.
                val msg = if (idsPedidos.size > 1) "Lote aceito!" else "Entrega aceita!"
                // Clearing isAcceptingDelivery in the same update as emptying the list lets
                // PollingCollector apply panel results again.
                viewModel._uiState.update { it.copy(isLoading = false, successMessage = msg, entregasDisponiveis = emptyList(), isAcceptingDelivery = false) }
                
                // Atualiza o painel e retoma o polling
                viewModel.viewModelScope.launch {
                    // Runs in a new coroutine, so invoke returns before the panel refresh and the
                    // polling restart finish.
                    AceitarEntregaRefresh(viewModel).invoke()
                }
            }
            is Resource.Error -> {
                // The error text goes to successMessage. Polling restarts at once, without a panel
                // refresh.
                viewModel._uiState.update { it.copy(isLoading = false, successMessage = result.message, isAcceptingDelivery = false) }
                viewModel.startPolling()
            }
            else -> {}
        }
    }
}
