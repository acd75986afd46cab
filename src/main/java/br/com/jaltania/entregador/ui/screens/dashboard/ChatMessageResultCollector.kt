/*
 * Handles the result of sending a chat message: success reloads that order's messages, an error
 * shows its text as the message, and Loading is ignored.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import br.com.jaltania.entregador.util.Resource
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ChatMessageResultCollector(
    private val viewModel: DashboardViewModel,
    private val pedidoId: Int,
) : FlowCollector<Resource<Unit>> {
    override suspend fun emit(value: Resource<Unit>) {
        if (value is Resource.Success) {
            viewModel.loadChatMessages(pedidoId)
        } else if (value is Resource.Error) {
            viewModel._uiState.update { it.copy(successMessage = value.message) }
        }
    }
}
