/*
 * Loads the courier's financial data and restaurant payment history through EntregadorRepository
 * and exposes them, with loading and message flags, as one FinancialUiState. Every repository call
 * is a Flow of Resource run through collectIntoState, which starts its own collection in
 * viewModelScope and applies the result on Success. Actions that change money (a withdrawal, or
 * confirming or denying a payment) reload the affected data afterwards instead of editing the
 * state in place.
 */
package br.com.jaltania.entregador.ui.screens.financial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.jaltania.entregador.data.model.PagamentoHistorico
import br.com.jaltania.entregador.data.model.PendenteRestaurante
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

@HiltViewModel
class FinancialViewModel @Inject constructor(
    private val repository: EntregadorRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FinancialUiState())
    val uiState: StateFlow<FinancialUiState> = _uiState.asStateFlow()

    /**
     * Both loads start at construction and run concurrently; neither waits for the other.
     */
    init {
        loadDadosFinanceiros()
        loadHistoricoPagamentos()
    }

    private fun loadDadosFinanceiros() {
        repository.getDadosFinanceiros().collectIntoState { financeiro ->
            _uiState.update { it.copy(financeiro = financeiro) }
        }
    }

    private fun loadHistoricoPagamentos() {
        repository.getHistoricoPagamentosRestaurante().collectIntoState { historico ->
            _uiState.update { it.copy(historicoPagamentos = historico ?: emptyList()) }
        }
    }

    fun abrirPendenciasRestaurante(restaurante: PendenteRestaurante) {
        // The title is set before the request, while pendencias is written only on Success, so the
        // dialog opens only once the list has arrived.
        _uiState.update { it.copy(pendenciasTitulo = restaurante.nomeFantasia) }
        repository.getDetalhesPendentesRestaurante(restaurante.id).collectIntoState { pendencias ->
            _uiState.update { it.copy(pendencias = pendencias ?: emptyList()) }
        }
    }

    fun abrirPendenciasJaltaNia() {
        _uiState.update { it.copy(pendenciasTitulo = "JaltaNia") }
        repository.getDetalhesPendentesJaltaNia().collectIntoState { pendencias ->
            _uiState.update { it.copy(pendencias = pendencias ?: emptyList()) }
        }
    }

    fun fecharPendencias() {
        _uiState.update { it.copy(pendencias = null, pendenciasTitulo = null) }
    }

    fun solicitarSaque(chavePix: String, observacoes: String?) {
        repository.solicitarSaque(chavePix, observacoes).collectIntoState { _ ->
            _uiState.update { it.copy(message = "Saque solicitado com sucesso!") }
            // Reloads financeiro, which carries the balance and the withdrawal history.
            loadDadosFinanceiros()
        }
    }

    fun confirmarPagamento(id: Int) {
        repository.confirmarPagamentoRecebido(id).collectIntoState { _ ->
            loadDadosFinanceiros()
            // Both reloads run because a confirmation can change both the balances and the
            // history.
            loadHistoricoPagamentos()
        }
    }

    fun negarPagamento(pagamento: PagamentoHistorico) {
        // The payment's tipo goes with its id to the deny request.
        repository.negarPagamentoRestaurante(pagamento.id, pagamento.tipo).collectIntoState { _ ->
            loadDadosFinanceiros()
            loadHistoricoPagamentos()
        }
    }

    /**
     * Nulling both keys lets the screen's effect fire again even when the next message has the
     * same text.
     */
    fun clearMessage() {
        _uiState.update { it.copy(message = null, errorMessage = null) }
    }

    /**
     * Loading raises isLoading, Error lowers it and keeps the message for the screen, Success
     * lowers it and hands the data to onSuccess.
     */
    private fun <T> Flow<Resource<T>>.collectIntoState(onSuccess: (T?) -> Unit) {
        onEach { result ->
            when (result) {
                is Resource.Loading -> _uiState.update { it.copy(isLoading = true) }
                is Resource.Success -> {
                    _uiState.update { it.copy(isLoading = false) }
                    // data is passed as nullable, which is why callers replace a null list with
                    // emptyList.
                    onSuccess(result.data)
                }
                is Resource.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }.launchIn(viewModelScope)
    }
}
