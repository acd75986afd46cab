/*
 * Applies each panel result from the polling loop to the dashboard state. While a delivery is
 * being accepted, every result is dropped, so a poll cannot refill the lists that the accept flow
 * clears.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import br.com.jaltania.entregador.data.model.PainelDataResponse
import br.com.jaltania.entregador.util.Resource
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PollingCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<Resource<PainelDataResponse>> {
    override suspend fun emit(value: Resource<PainelDataResponse>) {
        viewModel._uiState.update { currentState ->
            when {
                // This is checked first, so it applies to Loading, Success and Error alike.
                currentState.isAcceptingDelivery -> {
                    currentState
                }

                value is Resource.Loading -> {
                    currentState
                }

                value is Resource.Success -> {
                    // A Success with null data throws here. On success, the old error text is
                    // cleared.
                    val data = value.data!!
                    currentState.copy(
                        errorMessage = null,
                        entregaAtual = data.entregaAtual,
                        entregasDisponiveis = data.entregasDisponiveis,
                    )
                }

                // An error keeps the current lists and replaces only the error text.
                value is Resource.Error -> {
                    currentState.copy(errorMessage = value.message)
                }

                else -> {
                    currentState
                }
            }
        }
    }
}
