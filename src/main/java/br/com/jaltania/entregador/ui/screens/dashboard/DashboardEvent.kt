/*
 * Closed set of actions the dashboard screen can emit: dialog show and dismiss signals, order,
 * payment and chat requests, and session handling. Because the interface is sealed, a when over it
 * can be exhaustive without an else branch. The singleton objects carry no data, while the data
 * classes carry ids and user inputs.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import android.net.Uri

sealed interface DashboardEvent {
    object ShowCancelarDialog : DashboardEvent
    object ShowFinalizarDialog : DashboardEvent
    object ShowDevolucaoDialog : DashboardEvent
    object ShowChatDialog : DashboardEvent
    object DismissDialogs : DashboardEvent

    data class SendChatMessage(val message: String) : DashboardEvent

    data class SolicitarCancelamento(val pedidoId: Int, val motivo: String) : DashboardEvent
    data class ConfirmarDevolucao(val pedidoId: Int, val codigo: String) : DashboardEvent
    data class EnviarComprovante(val pedidoId: Int, val uri: Uri) : DashboardEvent
    data class ConfirmarPagamentoRecebido(val idPagamento: Int) : DashboardEvent
    object ToggleMapZoom : DashboardEvent

    /**
     * Groups several order ids in one event, and the total value is kept as a String rather than a
     * number.
     */
    data class AceitarEntrega(val idsPedidos: List<Int>, val totalValor: String) : DashboardEvent
    data class MarcarColetado(val pedidoId: Int) : DashboardEvent
    data class FinalizarEntrega(val pedidoId: Int, val codigo: String) : DashboardEvent
    object RenovarSessao : DashboardEvent
    object LogoutSessaoExpirada : DashboardEvent
}
