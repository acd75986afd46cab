package br.com.jaltania.entregador.ui.screens.financial

import br.com.jaltania.entregador.data.model.FinanceiroResponse
import br.com.jaltania.entregador.data.model.PagamentoHistorico
import br.com.jaltania.entregador.data.model.PendenciaDetalhe

/**
 * Snapshot of the financial screen. pendencias non-null means the details dialog is open, with
 * pendenciasTitulo naming whose they are (a restaurant or "JaltaNia").
 */
data class FinancialUiState(
    val isLoading: Boolean = false,
    val financeiro: FinanceiroResponse? = null,
    val historicoPagamentos: List<PagamentoHistorico> = emptyList(),
    val pendencias: List<PendenciaDetalhe>? = null,
    val pendenciasTitulo: String? = null,
    val message: String? = null,
    val errorMessage: String? = null
)
