/*
 * Builds the courier's main screen: an osmdroid map with the route and markers, a bottom area that
 * shows the current delivery, an offline or waiting notice, or the list of offers, and the dialogs
 * tied to a delivery. Everything is drawn from DashboardViewModel's uiState, and user actions go
 * back as a DashboardEvent or a direct view model call. The composables keep only local input,
 * such as typed text or a picked file. Navigation events, snackbars for success and error
 * messages, and the location permission request are handled in DashboardScreen itself.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import br.com.jaltania.entregador.R
import br.com.jaltania.entregador.data.model.EntregaDisponivelLote
import br.com.jaltania.entregador.data.model.EntregaEmAndamento
import br.com.jaltania.entregador.ui.Screen
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Zoom levels for the two map states: ZOOMED_IN uses ZOOM_IN and anything else uses ZOOM_DEFAULT,
 * which is also the starting zoom.
 */
private const val ZOOM_DEFAULT = 15.0
private const val ZOOM_IN = 18.0

/**
 * Reads uiState once per recomposition and passes the same snapshot to the map, the bottom area
 * and the dialogs, so all of them agree on which delivery is current.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    navController: NavController,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // One shared close action: the dialogs' dismiss paths and the snackbar cleanup all send
    // DismissDialogs through it.
    val dismiss = { viewModel.onEvent(DashboardEvent.DismissDialogs) }

    // Keyed on Unit, so one collector starts with the screen and recomposition does not restart
    // it.
    LaunchedEffect(Unit) {
        viewModel.navigationEvent.collect { event ->
            when (event) {
                NavigationEvent.NavigateToLogin -> navController.navigate(Screen.Login.route) {
                    // Popping up to the graph's own id, inclusive, empties the whole back stack,
                    // so Back from Login cannot return to the dashboard.
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            }
        }
    }

    // Each new message is shown once, even while the other is held. DismissDialogs clears both, but
    // also closes dialogs, so it is only sent when none is open (closing a dialog clears them
    // anyway). The snackbar runs in the screen's scope, so that clearing does not cancel a queued one.
    val scope = rememberCoroutineScope()
    // Both effects are created in the same fixed order on every pass, so each keeps its identity.
    // An effect restarts only when its own message changes, and a change to null shows nothing.
    for (message in listOf(state.successMessage, state.errorMessage)) {
        LaunchedEffect(message) {
            if (message != null) scope.launch {
                snackbarHostState.showSnackbar(message)
                // showSnackbar suspends until the snackbar goes away, so the state is read fresh
                // here instead of from the snapshot captured when the effect started.
                val s = viewModel.uiState.value
                val dialogOpen = s.showFinalizarDialog || s.showCancelarDialog || s.showDevolucaoDialog ||
                    s.showChatDialog || s.showComprovanteDialog != null || s.showPaymentIntermediateDialog != null
                if (!dialogOpen) dismiss()
            }
        }
    }

    // Only a grant turns the courier online. A denial sends nothing, and the switch stays where
    // isOnline in the state puts it.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.toggleOnlineStatus(true)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Painel do Entregador", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                actions = {
                    Text(if (state.isOnline) "Online" else "Offline")
                    Switch(
                        checked = state.isOnline,
                        onCheckedChange = { online ->
                            val granted = ContextCompat.checkSelfPermission(
                                context, Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                            if (online && !granted) {
                                // Going online without fine location asks for it first; the
                                // launcher callback then completes the switch.
                                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                            } else {
                                // Going offline, or going online with the permission already held,
                                // goes straight to the view model.
                                viewModel.toggleOnlineStatus(online)
                            }
                        },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    TextButton(onClick = { navController.navigate(Screen.Profile.route) }) { Text("Perfil") }
                    TextButton(onClick = { navController.navigate(Screen.Financial.route) }) { Text("Financeiro") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            if (state.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // weight(1f) gives the map all the height left over after the progress bar and the
            // bottom area.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                DashboardMap(state)
                // Road length is in kilometres and duration in seconds, so mLength 3.46 and
                // mDuration 750 read 3.5 km • 13 min (12.5 rounds up). The decimal separator
                // follows the device locale.
                state.route?.let { road ->
                    Surface(modifier = Modifier.align(Alignment.TopStart).padding(8.dp), shape = MaterialTheme.shapes.small) {
                        Text(
                            "${"%.1f".format(road.mLength)} km • ${(road.mDuration / 60).roundToInt()} min",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                        )
                    }
                }
                SmallFloatingActionButton(
                    onClick = { viewModel.onEvent(DashboardEvent.ToggleMapZoom) },
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
                ) {
                    // The icon shows the action the button will take: zoom out when the map is
                    // already zoomed in.
                    val zoomedIn = state.mapZoomState == MapZoomState.ZOOMED_IN
                    Icon(if (zoomedIn) Icons.Filled.ZoomOut else Icons.Filled.ZoomIn, contentDescription = "Zoom")
                }
            }

            val andamento = state.entregaAtual
            // The first matching branch wins. A delivery in progress is shown even while offline,
            // and the offer list appears only when the courier is online, has no delivery and has
            // offers.
            when {
                andamento != null -> EntregaAtualPanel(andamento, viewModel)
                !state.isOnline -> Text(
                    "Você está offline. Fique online para receber entregas.",
                    modifier = Modifier.padding(16.dp)
                )
                state.entregasDisponiveis.isEmpty() -> Text("Aguardando novas entregas...", modifier = Modifier.padding(16.dp))
                else -> LazyColumn(modifier = Modifier.heightIn(max = 320.dp).padding(horizontal = 8.dp)) {
                    items(state.entregasDisponiveis) { lote ->
                        OfertaCard(lote, enabled = !state.isAcceptingDelivery) {
                            viewModel.onEvent(DashboardEvent.AceitarEntrega(lote.pedidos.map { it.idPedido }, lote.valorTotal))
                        }
                    }
                }
            }
        }
    }

    DashboardDialogs(state, viewModel, dismiss)
}

/**
 * Draws the road, one destination marker for the current phase and the courier's position. It uses
 * an osmdroid MapView that is created once and whose overlays are rebuilt in place on each
 * recomposition.
 */
@Composable
private fun DashboardMap(state: DashboardUiState) {
    val context = LocalContext.current
    // The user agent is set before the MapView is built, because osmdroid sends it with tile
    // requests.
    val mapView = remember {
        Configuration.getInstance().userAgentValue = context.packageName
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            // No tiles are fetched over the network, so only tiles already stored on the device
            // are drawn.
            setUseDataConnection(false)
            setMultiTouchControls(true)
            controller.setZoom(ZOOM_DEFAULT)
        }
    }
    // The map is resumed when it enters composition and detached when it leaves, which releases
    // its resources.
    DisposableEffect(mapView) {
        mapView.onResume()
        onDispose { mapView.onDetach() }
    }
    // Reruns only when the zoom state changes, so a pinch zoom by the user stays until the button
    // is pressed again.
    LaunchedEffect(state.mapZoomState) {
        mapView.controller.setZoom(if (state.mapZoomState == MapZoomState.ZOOMED_IN) ZOOM_IN else ZOOM_DEFAULT)
    }
    // Recenters only when the location changes; a null location leaves the map where it is.
    LaunchedEffect(state.currentUserLocation) {
        state.currentUserLocation?.let { mapView.controller.setCenter(it) }
    }

    // The update block runs on every recomposition and rebuilds the overlays from scratch, so a
    // route or marker that is missing from the new state disappears. Overlays are drawn in
    // insertion order: the route first, the destination on top of it, and the courier last.
    AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize()) { map ->
        map.overlays.clear()
        state.route?.let { road ->
            map.overlays.add(Polyline().apply {
                setPoints(road.mRouteHigh)
                outlinePaint.strokeWidth = 10f
                outlinePaint.color = android.graphics.Color.rgb(25, 118, 210)
            })
        }
        fun marker(point: GeoPoint, iconRes: Int, label: String) = Marker(map).apply {
            setPosition(point)
            setIcon(ContextCompat.getDrawable(context, iconRes))
            // The bottom-centre anchor puts the tip of a pin icon on the coordinate.
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            setTitle(label)
        }
        state.entregaAtual?.let { andamento ->
            if (isFaseColeta(andamento)) {
                val c = andamento.restaurante.coordenadas
                map.overlays.add(marker(GeoPoint(c.lat, c.lon), R.drawable.ic_marker_restaurant, andamento.restaurante.nome))
            } else {
                val c = andamento.cliente.endereco.coordenadas
                // A client with no name is labelled Cliente.
                map.overlays.add(marker(GeoPoint(c.lat, c.lon), R.drawable.ic_marker_client, andamento.cliente.nome ?: "Cliente"))
            }
        }
        state.currentUserLocation?.let { map.overlays.add(marker(it, R.drawable.ic_marker_deliveryman, "Você")) }
        // Forces a redraw, because changing the overlay list alone does not repaint the view.
        map.invalidate()
    }
}

/**
 * Shows one offer. The per-order lines appear only for a batch; a single order shows just the
 * restaurant, the pickup address and the total. The accept action is passed in, so the card itself
 * sends no event. Money values are printed with their default string form.
 */
@Composable
private fun OfertaCard(lote: EntregaDisponivelLote, enabled: Boolean, onAceitar: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(lote.restauranteNome, fontWeight = FontWeight.Bold)
            Text(lote.enderecoColeta, style = MaterialTheme.typography.bodySmall)
            Text("Valor: R$ ${lote.valorTotal}", fontWeight = FontWeight.SemiBold)
            if (lote.isBatch) {
                Text("Lote com ${lote.pedidos.size} pedidos:", style = MaterialTheme.typography.labelMedium)
                lote.pedidos.forEach { pedido ->
                    Text(
                        "• Pedido #${pedido.idPedido} - ${pedido.enderecoEntregaResumido} (R$ ${pedido.valor})",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Button(onClick = onAceitar, enabled = enabled, modifier = Modifier.fillMaxWidth()) { Text("Aceitar") }
        }
    }
}

@Composable
private fun EntregaAtualPanel(andamento: EntregaEmAndamento, viewModel: DashboardViewModel) {
    // rememberSaveable keeps the expanded choice across configuration changes; the panel starts
    // expanded.
    var expanded by rememberSaveable { mutableStateOf(true) }
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        // Capped at 360dp and scrollable, so a tall expanded panel scrolls instead of squeezing
        // the map.
        Column(modifier = Modifier.padding(horizontal = 12.dp).heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Entrega em andamento", fontWeight = FontWeight.Bold)
                    // Underscores in the status become spaces, so a value such as A_B reads A B.
                    Text("Pedido #${andamento.idPedido} • ${andamento.statusEntrega.replace('_', ' ')}", style = MaterialTheme.typography.bodySmall)
                }
                OutlinedButton(onClick = { viewModel.onEvent(DashboardEvent.ShowChatDialog) }) {
                    val novas = andamento.novasMensagensAtendente
                    // The count appears only when there are unread attendant messages; zero shows
                    // plain Chat.
                    Text(if (novas > 0) "Chat ($novas)" else "Chat")
                }
                Icon(
                    if (expanded) Icons.Filled.ExpandMore else Icons.Filled.ExpandLess,
                    contentDescription = if (expanded) "Recolher" else "Expandir"
                )
            }
            AnimatedVisibility(visible = expanded) {
                // The phase flag is computed with the same isFaseColeta call the map uses, so the
                // panel and the marker agree on the phase.
                EntregaEmAndamentoCollapsibleBottomPanelContent(andamento, isFaseColeta(andamento), viewModel)
            }
        }
    }
}

/**
 * Each dialog is gated by its own check. The first four also need a current delivery id, because
 * their events carry it. The checks are independent, so several dialogs can be open at once if the
 * state sets more than one flag.
 */
@Composable
private fun DashboardDialogs(state: DashboardUiState, viewModel: DashboardViewModel, dismiss: () -> Unit) {
    val pedidoId = state.entregaAtual?.idPedido

    if (state.showFinalizarDialog && pedidoId != null) {
        TextInputDialog(
            title = "Finalizar entrega",
            text = "Informe o código de confirmação fornecido pelo cliente.",
            label = "Código",
            error = state.finalizarErrorMessage,
            onConfirm = { viewModel.onEvent(DashboardEvent.FinalizarEntrega(pedidoId, it)) },
            onDismiss = dismiss
        )
    }
    if (state.showCancelarDialog && pedidoId != null) {
        TextInputDialog(
            title = "Cancelar pedido",
            text = "Informe o motivo do cancelamento.",
            label = "Motivo",
            onConfirm = { viewModel.onEvent(DashboardEvent.SolicitarCancelamento(pedidoId, it)) },
            onDismiss = dismiss
        )
    }
    if (state.showDevolucaoDialog && pedidoId != null) {
        TextInputDialog(
            title = "Confirmar devolução",
            text = "Informe o código de devolução fornecido pelo restaurante.",
            label = "Código de devolução",
            onConfirm = { viewModel.onEvent(DashboardEvent.ConfirmarDevolucao(pedidoId, it)) },
            onDismiss = dismiss
        )
    }
    if (state.showComprovanteDialog != null && pedidoId != null) {
        ComprovanteDialog(state.isUploadingComprovante, onEnviar = { viewModel.onEvent(DashboardEvent.EnviarComprovante(pedidoId, it)) }, onDismiss = dismiss)
    }
    // Shown only when both the dialog state and its paymentInfo are present; a missing
    // valorEntrega prints as a dash.
    state.showPaymentIntermediateDialog?.paymentInfo?.let { info ->
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("Pagamento da entrega") },
            text = { Text("Confirme que recebeu R$ ${info.valorEntrega ?: "-"} referente a esta entrega.") },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(DashboardEvent.ConfirmarPagamentoRecebido(info.idPagamento)) }) {
                    Text("Confirmar recebimento")
                }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("Fechar") } }
        )
    }
    if (state.showChatDialog) {
        ChatDialog(state, onSend = { viewModel.onEvent(DashboardEvent.SendChatMessage(it)) }, onDismiss = dismiss)
    }
    if (state.showSessionDialog) {
        // DismissDialogs does not close this one: only Renovar, Sair or the countdown do.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Sessão expirando") },
            text = {
                Text(state.sessionTimeRemaining?.let { "Sua sessão será encerrada em $it segundos." } ?: "Sua sessão está expirando.")
            },
            confirmButton = { TextButton(onClick = { viewModel.onEvent(DashboardEvent.RenovarSessao) }) { Text("Renovar") } },
            dismissButton = { TextButton(onClick = { viewModel.onEvent(DashboardEvent.LogoutSessaoExpirada) }) { Text("Sair") } }
        )
    }
}

/**
 * A single-field dialog whose typed text lives only while the dialog is composed, so reopening it
 * starts empty. Confirm passes the text untrimmed and is disabled while it is blank, so spaces
 * alone cannot be sent.
 */
@Composable
private fun TextInputDialog(
    title: String,
    text: String,
    label: String,
    error: String? = null,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    var value by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                Text(text)
                OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text(label) }, singleLine = true)
                // Of the three callers, only the finalize dialog passes an error, which is shown
                // under the field while the dialog stays open.
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(value) }, enabled = value.isNotBlank()) { Text("Confirmar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/**
 * Lets the courier pick a file of any type through the system picker and hands its Uri to
 * onEnviar; the upload itself happens in the caller.
 */
@Composable
private fun ComprovanteDialog(isUploading: Boolean, onEnviar: (Uri) -> Unit, onDismiss: () -> Unit) {
    var arquivo by remember { mutableStateOf<Uri?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) arquivo = uri
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Comprovante de entrega") },
        text = {
            Column {
                Text("Este pedido exige um comprovante. Escolha a foto ou o arquivo do comprovante.")
                OutlinedButton(onClick = { picker.launch("*/*") }, enabled = !isUploading) { Text("Escolher arquivo") }
                // Shows the Uri's last path segment, or the whole Uri when it has none.
                arquivo?.let { Text(it.lastPathSegment ?: it.toString(), style = MaterialTheme.typography.bodySmall) }
                if (isUploading) CircularProgressIndicator()
            }
        },
        confirmButton = {
            TextButton(onClick = { arquivo?.let(onEnviar) }, enabled = arquivo != null && !isUploading) { Text("Enviar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/**
 * Shows the attendant chat from state: a spinner while loading, a notice when there are no
 * messages, otherwise the message list. The send row always sits below.
 */
@Composable
private fun ChatDialog(state: DashboardUiState, onSend: (String) -> Unit, onDismiss: () -> Unit) {
    var texto by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Chat com o atendente") },
        text = {
            Column {
                if (state.isChatLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else if (state.chatMessages.isEmpty()) {
                    Text("Nenhuma mensagem ainda.")
                } else {
                    LazyColumn(modifier = Modifier.heightIn(max = 300.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(state.chatMessages) { msg ->
                            val minha = msg.remetente == "entregador"
                            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = if (minha) Alignment.End else Alignment.Start) {
                                Text(if (minha) "Você" else "Atendente", style = MaterialTheme.typography.labelSmall)
                                Surface(
                                    shape = MaterialTheme.shapes.medium,
                                    color = if (minha) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
                                ) {
                                    Text(msg.mensagem, modifier = Modifier.padding(8.dp))
                                }
                            }
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = texto,
                        onValueChange = { texto = it },
                        label = { Text("Mensagem") },
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // The field is cleared right after the text is handed over, whatever the
                    // outcome of the send.
                    Button(onClick = { onSend(texto); texto = "" }, enabled = texto.isNotBlank()) { Text("Enviar") }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fechar") } }
    )
}
