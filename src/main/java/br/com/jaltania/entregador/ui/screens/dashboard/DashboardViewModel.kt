package br.com.jaltania.entregador.ui.screens.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.model.ColetaResponse
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.service.LocationService
import br.com.jaltania.entregador.util.LocationSharer
import br.com.jaltania.entregador.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

internal const val CACHE_DURATION_MS = 60_000L // 1 minuto de cache para a mesma rota

internal val routeCache = mutableMapOf<RouteCacheKey, Pair<Road, Long>>() // Road object, timestamp

private var lastSuccessfulRouteKey: RouteCacheKey? = null

/**
 * Coordinates are rounded to four decimals, roughly 11 m of latitude, so small GPS jitter maps to
 * the same key; for example -23.550512 becomes -23.5505.
 */
fun shouldRecalculateRoute(start: GeoPoint, end: GeoPoint): Boolean {
    // 1. Verificar se a rota está no cache e ainda é válida
    val key = RouteCacheKey(
        startLat = Math.round(start.latitude * 10000) / 10000.0,
        startLon = Math.round(start.longitude * 10000) / 10000.0,
        endLat = Math.round(end.latitude * 10000) / 10000.0,
        endLon = Math.round(end.longitude * 10000) / 10000.0
    )

    val cachedRoute = routeCache[key]
    val now = System.currentTimeMillis()

    // Se não temos cache ou ele expirou (> 1 min), calculamos
    return cachedRoute == null || now - cachedRoute.second >= CACHE_DURATION_MS
}

/**
 * Cache key of one route: both ends, rounded by the caller to four decimals.
 */
data class RouteCacheKey(
    val startLat: Double,
    val startLon: Double,
    val endLat: Double,
    val endLon: Double
)

/**
 * ViewModel responsável por todo o estado e lógica do Dashboard.
 *
 * Responsabilidades:
 * - Gerenciar o estado da UI (toggle online, dialogs, entregas)
 * - Executar chamadas de repositório e mapear resultados em estado
 * - Controlar o Service de localização (start/stop)
 * - Processar eventos da UI via onEvent()
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val repository: EntregadorRepository,
    private val authManager: AuthManager,
    @ApplicationContext internal val context: Context
) : ViewModel() {

    internal val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    // Canal de navegação (one-shot events) — evita que eventos sejam re-consumidos em recomposição
    private val _navigationEvent = Channel<NavigationEvent>()
    /**
     * A default Channel() is rendezvous, so each event reaches exactly one collector and is never
     * replayed to a new one.
     */
    val navigationEvent: Flow<NavigationEvent> = _navigationEvent.receiveAsFlow()

    private var pollingJob: Job? = null

    // --- Controle de Sessão com Cronômetro Real ---
    private var sessionTimerJob: Job? = null
    private var countdownJob: Job? = null

    // --- TEMPO FINAL: 30 MINUTOS (1800000ms) ---
    private val SESSION_DURATION = 30 * 60 * 1000L

    // TEMPO DO POPUP: 10 Segundos <-- O TEMPO QUE APARECE NA TELA
    private val COUNTDOWN_DURATION = 10

    init {
        startLocationCollection()
        startSessionMonitoring()
    }

    private fun startLocationCollection() {
        viewModelScope.launch {
            // This collection lives as long as viewModelScope and updates the map position even
            // while offline.
            LocationSharer.locationFlow.collect(LocationCollector(this@DashboardViewModel))
        }
    }

    fun onEvent(event: DashboardEvent) {
        when (event) {
            is DashboardEvent.AceitarEntrega -> {
                // Para o polling ANTES de aceitar, sem esperar o efeito colateral do estado
                stopPolling()
                // Polling is stopped synchronously so that a poll already scheduled cannot
                // overwrite the list while the accept is in progress. The isAcceptingDelivery flag
                // set below blocks later iterations as well.
                aceitarEntrega(event.idsPedidos)
            }
            is DashboardEvent.MarcarColetado -> marcarColetado(event.pedidoId)
            is DashboardEvent.FinalizarEntrega -> finalizarEntrega(event.pedidoId, event.codigo)
            is DashboardEvent.SolicitarCancelamento -> solicitarCancelamento(event.pedidoId, event.motivo)
            is DashboardEvent.ConfirmarDevolucao -> confirmarDevolucao(event.pedidoId, event.codigo)
            is DashboardEvent.ConfirmarPagamentoRecebido -> confirmarPagamentoRecebido(event.idPagamento)
            is DashboardEvent.EnviarComprovante -> enviarComprovante(event.pedidoId, event.uri)
            is DashboardEvent.SendChatMessage -> sendChatMessage(event.message)

            // Dialogs
            DashboardEvent.DismissDialogs -> dismissAllDialogs()
            DashboardEvent.ShowFinalizarDialog -> _uiState.update { it.copy(showFinalizarDialog = true) }
            DashboardEvent.ShowCancelarDialog -> _uiState.update { it.copy(showCancelarDialog = true) }
            DashboardEvent.ShowDevolucaoDialog -> _uiState.update { it.copy(showDevolucaoDialog = true) }
            DashboardEvent.ShowChatDialog -> showChatDialog()

            // Sessão
            DashboardEvent.RenovarSessao -> renovarSessao()

            DashboardEvent.LogoutSessaoExpirada -> forcarLogout()

            // Mapa
            DashboardEvent.ToggleMapZoom -> {
                _uiState.update {
                    // Zoom toggles between only two states, and any state other than DEFAULT
                    // returns to DEFAULT.
                    val newZoomState = if (it.mapZoomState == MapZoomState.DEFAULT) {
                        MapZoomState.ZOOMED_IN
                    } else {
                        MapZoomState.DEFAULT
                    }
                    it.copy(mapZoomState = newZoomState)
                }
            }
        }
    }

    // --- LÓGICA DE SESSÃO ---

    private fun startSessionMonitoring() {
        sessionTimerJob?.cancel()
        sessionTimerJob = viewModelScope.launch {
            // The loop repeats every 30 minutes, and each pass restarts the countdown.
            // startCountdown cancels any countdown that is still running before launching a new
            // one.
            while (true) {
                delay(SESSION_DURATION)
                startCountdown()
            }
        }
    }

    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // sessionTimeRemaining is set to null first, then counts 10 down to 1 with one second
            // per step. The logout check runs about 10 s after the dialog opens.
            _uiState.update { it.copy(showSessionDialog = true, sessionTimeRemaining = null) }

            // Loop de contagem regressiva
            for (i in COUNTDOWN_DURATION downTo 1) {
                _uiState.update { it.copy(sessionTimeRemaining = i) }
                delay(1000)
            }

            // Logout happens only if the dialog is still shown after the last tick. renovarSessao
            // cancels this job and hides the dialog, so a renewal during the 10 s prevents it.
            if (_uiState.value.showSessionDialog) {
                // Tempo esgotado sem ação: Desloga
                forcarLogout()
            }
        }
    }

    private fun renovarSessao() {
        countdownJob?.cancel()
        // Renewal restarts the full 30-minute wait from now, not from the original start time.
        startSessionMonitoring() // Reinicia o timer de sessão
        _uiState.update { it.copy(showSessionDialog = false, sessionTimeRemaining = null) }
    }

    private fun forcarLogout() {
        viewModelScope.launch {
            authManager.clearAuthData()
            // Auth data is cleared before the event is sent. send suspends until the screen
            // collects the event, and it is dropped if viewModelScope is cancelled first.
            _navigationEvent.send(NavigationEvent.NavigateToLogin)
        }
    }

    // --- LÓGICA DO TOGGLE ONLINE/OFFLINE ---

    fun toggleOnlineStatus(isOnline: Boolean) {
        // Atualiza o estado da UI instantaneamente para boa UX
        _uiState.update { it.copy(isOnline = isOnline) }

        // Chama o backend para atualizar o status (fire-and-forget)
        repository.atualizarStatusOnline(isOnline).launchIn(viewModelScope)

        // Going online starts location updates and polling together. The backend status call is
        // not awaited, and its result is ignored.
        if (isOnline) {
            startLocationService()
            startPolling()
        } else {
            // Going offline clears the current delivery, the batches and the route, so no stale
            // delivery remains on screen.
            stopLocationService()
            stopPolling()
            _uiState.update {
                it.copy(
                    isLoading = false,
                    errorMessage = null,
                    entregaAtual = null,
                    entregasDisponiveis = emptyList(),
                    route = null
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        sessionTimerJob?.cancel()
        countdownJob?.cancel()
        stopPolling()
        chatPollingJob?.cancel()
        // All loops are cancelled, and a stop intent is sent so the location service does not
        // outlive the dashboard.
        stopLocationService()
    }

    // --- LÓGICA DE POLLING ---

    internal fun startPolling() {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (true) {
                // The state is read again on every iteration, so opening chat or proof dialogs, or
                // starting an accept, pauses updates without cancelling the job.
                val currentState = _uiState.value
                // Só atualiza a lista se estiver online, não estiver aceitando e nenhum dialog bloqueante estiver aberto
                if (currentState.isOnline &&
                    !currentState.isAcceptingDelivery &&
                    !currentState.showChatDialog &&
                    currentState.showComprovanteDialog == null) {

                    // collect suspends until the panel flow completes, so the 5 s delay starts
                    // only after the fetch ends. The real interval is fetch time plus 5 s.
                    // Errors leave the lists untouched and only set the error text.
                    repository.getPainelData().collect(PollingCollector(this@DashboardViewModel))
                }
                delay(5000)
            }
        }
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    // --- CONTROLE DO SERVICE ---

    private fun startLocationService() {
        val serviceIntent = Intent(context, LocationService::class.java).apply {
            action = LocationService.ACTION_START_LOCATION_SERVICE
        }
        // Stopping also goes through startService. The service tells start and stop apart only by
        // the action string.
        context.startService(serviceIntent)
    }

    private fun stopLocationService() {
        val serviceIntent = Intent(context, LocationService::class.java).apply {
            action = LocationService.ACTION_STOP_LOCATION_SERVICE
        }
        context.startService(serviceIntent)
    }

    // --- AÇÕES DE ENTREGA ---

    private fun aceitarEntrega(idsPedidos: List<Int>) {
        // The flags are set before the request flow is launched, so the UI blocks immediately.
        _uiState.update { it.copy(isLoading = true, isAcceptingDelivery = true) }
        // Success refreshes the panel and resumes polling; an error resumes polling at once.
        repository.aceitarEntrega(idsPedidos).onEach(AceitarEntregaResult(idsPedidos, this)).launchIn(viewModelScope)
    }

    // Função helper para buscar dados do painel
    internal suspend fun refreshPainelData() {
        repository.getPainelData().collect { result ->
            if (result is Resource.Success) {
                _uiState.update {
                    it.copy(
                        entregaAtual = result.data?.entregaAtual,
                        entregasDisponiveis = result.data?.entregasDisponiveis ?: emptyList()
                    )
                }
            }
        }
    }

    private fun marcarColetado(pedidoId: Int) {
        repository.marcarColetado(pedidoId).onEach { result ->
            _uiState.update {
                when (result) {
                    is Resource.Loading -> it.copy(isLoading = true)
                    is Resource.Success -> {
                        // Se o backend disser para mostrar pagamento intermediário
                        if (result.data?.showPaymentSwal == true) {
                            it.copy(
                                isLoading = false,
                                showPaymentIntermediateDialog = result.data, // Mostra o diálogo!
                                successMessage = "Pedido coletado!"
                            )
                        } else {
                            it.copy(isLoading = false, successMessage = "Pedido coletado com sucesso!")
                        }
                    }
                    is Resource.Error -> it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun finalizarEntrega(pedidoId: Int, codigo: String) {
        repository.finalizarEntrega(pedidoId, codigo).onEach { result ->
            _uiState.update {
                when (result) {
                    is Resource.Loading -> it.copy(
                        isLoading = true,
                        finalizarErrorMessage = null,
                        showFinalizarDialog = false
                    )
                    is Resource.Success -> {
                        // A Success here must carry data. A null value throws inside onEach, and
                        // that ends this collection without clearing isLoading.
                        val response = result.data!!
                        val msg = if (response.nextInBatch) "Pedido entregue! Indo para o próximo..." else "Entrega finalizada!"

                        // Mapeia o objeto inteiro para config do Comprovante
                        val comprovanteConfig = if (response.requerComprovante) response else null

                        // Lógica para Pagamento
                        val paymentDialogData = if (!response.requerComprovante && response.showPaymentSwal && response.paymentInfo != null) {
                            ColetaResponse(true, response.paymentInfo)
                        } else null

                        it.copy(
                            isLoading = false,
                            // Se tiver diálogo, limpa mensagem antiga para não poluir
                            successMessage = if (comprovanteConfig != null || paymentDialogData != null) null else msg,
                            finalizarErrorMessage = null,
                            showFinalizarDialog = false,

                            // Configura o diálogo de comprovante com as regras vindas do backend
                            showComprovanteDialog = comprovanteConfig,
                            showPaymentIntermediateDialog = paymentDialogData
                        )
                    }
                    is Resource.Error -> it.copy(
                        isLoading = false,
                        finalizarErrorMessage = result.message,
                        showFinalizarDialog = true
                    )
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun solicitarCancelamento(pedidoId: Int, motivo: String) {
        repository.solicitarCancelamento(pedidoId, motivo).onEach { result ->
            _uiState.update {
                when (result) {
                    is Resource.Loading -> it.copy(isLoading = true, showCancelarDialog = false)
                    is Resource.Success -> it.copy(isLoading = false, successMessage = "Solicitação de cancelamento enviada.")
                    is Resource.Error -> it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun confirmarDevolucao(pedidoId: Int, codigo: String) {
        repository.confirmarDevolucao(pedidoId, codigo).onEach { result ->
            _uiState.update {
                when (result) {
                    is Resource.Loading -> it.copy(isLoading = true, showDevolucaoDialog = false)
                    is Resource.Success -> it.copy(isLoading = false, successMessage = "Devolução confirmada com sucesso!")
                    is Resource.Error -> it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun confirmarPagamentoRecebido(idPagamento: Int) {
        repository.confirmarPagamentoRecebido(idPagamento).onEach { result ->
            _uiState.update {
                // The payment dialog is closed on every emission, including Loading, so it
                // disappears as soon as the confirmation starts.
                val updatedState = it.copy(showPaymentIntermediateDialog = null)
                when (result) {
                    is Resource.Loading -> updatedState.copy(isLoading = true)
                    is Resource.Success -> updatedState.copy(isLoading = false, successMessage = "Recebimento confirmado!")
                    is Resource.Error -> updatedState.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun enviarComprovante(pedidoId: Int, uri: Uri) {
        repository.enviarComprovante(pedidoId, uri).onEach { result ->
            _uiState.update {
                when (result) {
                    is Resource.Loading -> {
                        // Ativa um loading específico para o comprovante
                        it.copy(isUploadingComprovante = true)
                    }

                    is Resource.Success -> {
                        val response = result.data!!

                        // Verifica se o backend retornou os dados de pagamento para mostrar o próximo diálogo
                        val proximoDialogoPagamento = if (response.showPaymentSwal && response.paymentInfo != null) {
                            ColetaResponse(
                                showPaymentSwal = true,
                                paymentInfo = response.paymentInfo
                            )
                        } else null

                        it.copy(
                            isUploadingComprovante = false,
                            showComprovanteDialog = null, // Fecha o diálogo de comprovante

                            // Se tiver que pagar, mostra o popup de pagamento. Se não, mostra sucesso.
                            showPaymentIntermediateDialog = proximoDialogoPagamento,
                            successMessage = if (proximoDialogoPagamento == null) "Comprovante enviado com sucesso!" else null
                        )
                    }

                    is Resource.Error -> {
                        it.copy(
                            isUploadingComprovante = false,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    // --- CONTROLE DE DIALOGS ---

    private fun dismissAllDialogs() {
        val wasOnline = _uiState.value.isOnline

        // Garante que o polling está rodando ANTES de atualizar o estado
        if (wasOnline) {
            // stopPolling sets the job to null, and a cancelled job reports isActive false, so
            // either case restarts polling. A job that is already running is left alone.
            if (pollingJob == null || pollingJob?.isActive == false) {
                startPolling()
            }
        }

        _uiState.update {
            it.copy(
                errorMessage = null,
                successMessage = null,
                finalizarErrorMessage = null,
                showFinalizarDialog = false,
                showCancelarDialog = false,
                showDevolucaoDialog = false,
                showChatDialog = false,
                isChatLoading = false,
                chatMessages = emptyList(),
                isUploadingComprovante = false,
                showPaymentIntermediateDialog = null,
                showComprovanteDialog = null
            )
        }
    }

    // --- LÓGICA DO CHAT ---

    private var chatPollingJob: Job? = null

    private fun showChatDialog() {
        // Para o polling ANTES de mudar o estado para não entrar no if
        stopPolling()

        // With no current delivery, this returns with polling stopped and the chat dialog closed.
        // dismissAllDialogs restarts polling while online.
        val pedidoId = _uiState.value.entregaAtual?.idPedido ?: return

        _uiState.update { it.copy(showChatDialog = true) }

        // Chama loadChatMessages com isInitialLoad = true
        loadChatMessages(pedidoId, isInitialLoad = true)
        startChatPolling(pedidoId)
    }

    /**
     * Only the initial load shows the spinner, so periodic refreshes do not flash it.
     */
    internal fun loadChatMessages(pedidoId: Int, isInitialLoad: Boolean = false) {
        // Ativa o loading SÓ se for o carregamento inicial
        if (isInitialLoad) {
            _uiState.update { it.copy(isChatLoading = true) }
        }

        repository.getChatMessages(pedidoId).onEach { result ->
            when (result) {
                is Resource.Success -> {
                    // Sempre remove o loading (caso tenha sido ativado)
                    _uiState.update {
                        it.copy(isChatLoading = false, chatMessages = result.data?.mensagens ?: emptyList())
                    }
                }
                is Resource.Error -> {
                    // Sempre remove o loading
                    _uiState.update {
                        it.copy(isChatLoading = false, successMessage = result.message)
                    }
                }
                else -> {} // Loading não faz nada
            }
        }.launchIn(viewModelScope)
    }

    private fun startChatPolling(pedidoId: Int) {
        chatPollingJob?.cancel()
        chatPollingJob = viewModelScope.launch {
            while (true) {
                // The first refresh comes 8 s after the initial load, which is started separately
                // by showChatDialog. This job runs until dismissAllDialogs clears the chat or the
                // ViewModel is cleared.
                delay(8000) // 8 segundos
                loadChatMessages(pedidoId)
            }
        }
    }

    private fun sendChatMessage(message: String) {
        val pedidoId = _uiState.value.entregaAtual?.idPedido ?: return
        // Blank or whitespace-only messages are dropped without any request, as are messages sent
        // when there is no current delivery.
        if (message.isBlank()) return

        viewModelScope.launch {
            // The chat is reloaded only after a successful send; a failure's text is shown as a
            // message.
            repository.sendChatMessage(pedidoId, message).collect(ChatMessageResultCollector(this@DashboardViewModel, pedidoId))
        }
    }

    // --- CACHING DE ROTAS ---

    private var pendingRouteRequest: Job? = null
    private var lastRouteRequestTime: Long = 0L
    private var lastRouteRequestLocation: GeoPoint? = null

    fun fetchRoute(start: GeoPoint, end: GeoPoint) {
        // Coordenadas arredondadas para 4 casas decimais compõem a chave do cache
        val cacheKey = RouteCacheKey(
            Math.round(start.latitude * 10000) / 10000.0,
            Math.round(start.longitude * 10000) / 10000.0,
            Math.round(end.latitude * 10000) / 10000.0,
            Math.round(end.longitude * 10000) / 10000.0
        )

        viewModelScope.launch {
            FetchRouteBlock(cacheKey, this@DashboardViewModel, start, end).invoke()
            // These are set only after the route fetch completes, so a request that is still in
            // flight leaves the previous time and location in place.
            lastRouteRequestTime = System.currentTimeMillis()
            lastRouteRequestLocation = start
        }
    }
}
