package br.com.jaltania.entregador.ui.screens.dashboard

import br.com.jaltania.entregador.data.model.ChatMessage
import br.com.jaltania.entregador.data.model.ColetaResponse
import br.com.jaltania.entregador.data.model.EntregaDisponivelLote
import br.com.jaltania.entregador.data.model.EntregaEmAndamento
import br.com.jaltania.entregador.data.model.FinalizarResponse
import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

/**
 * Single immutable snapshot of the dashboard screen; updates replace it with a copy rather than
 * mutating fields. Several dialogs are keyed by nullable payloads (showPaymentIntermediateDialog,
 * showComprovanteDialog): non-null means the dialog is shown with that data, null means hidden.
 * Defaults describe an offline courier with no delivery, no route and no location yet;
 * distanceToDest and estimatedTime start as empty text until a route exists.
 */
data class DashboardUiState(
    val isLoading: Boolean = false,
    val isOnline: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val entregaAtual: EntregaEmAndamento? = null,
    val entregasDisponiveis: List<EntregaDisponivelLote> = emptyList(),
    val currentUserLocation: GeoPoint? = null,
    val mapZoomState: MapZoomState = MapZoomState.DEFAULT,
    val finalizarErrorMessage: String? = null,
    val showFinalizarDialog: Boolean = false,
    val showCancelarDialog: Boolean = false,
    val showPaymentIntermediateDialog: ColetaResponse? = null,
    val showComprovanteDialog: FinalizarResponse? = null,
    val showDevolucaoDialog: Boolean = false,
    val showChatDialog: Boolean = false,
    val isChatLoading: Boolean = false,
    val chatMessages: List<ChatMessage> = emptyList(),
    val isUploadingComprovante: Boolean = false,
    val isAcceptingDelivery: Boolean = false,
    val lastRouteCalcLocation: GeoPoint? = null,
    val route: Road? = null,
    val isRoutingLoading: Boolean = false,
    val currentBearing: Float = 0f,
    val nextInstruction: String? = null,
    val distanceToDest: String = "",
    val sessionTimeRemaining: Int? = null,
    val showSessionDialog: Boolean = false,
    val estimatedTime: String = ""
)
