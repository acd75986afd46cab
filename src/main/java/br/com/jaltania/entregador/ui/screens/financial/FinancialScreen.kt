/*
 * Renders the courier's finances from FinancialViewModel's state: the JaltaNia balance, the
 * amounts due from each restaurant, the payment history, the withdrawal history and a withdrawal
 * request form. Data flows one way. The screen reads uiState and sends every button press to a
 * view model method, and that method later changes uiState and so the screen. Transient texts
 * arrive as message or errorMessage, are shown once in a snackbar and are cleared through
 * clearMessage. The pending-items dialog is driven only by uiState.pendencias: opening it is a
 * view model call that fills the list, and closing it sets the list back to null.
 */
package br.com.jaltania.entregador.ui.screens.financial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinancialScreen(
    navController: NavController,
    viewModel: FinancialViewModel = hiltViewModel()
) {
    // Collection pauses while the screen is below the STARTED lifecycle state, so updates made in
    // the background are seen as the latest value on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The PIX key and notes typed for a withdrawal live only here, survive configuration changes
    // through rememberSaveable, and are not cleared after a successful request.
    var chavePix by rememberSaveable { mutableStateOf("") }
    var observacoes by rememberSaveable { mutableStateOf("") }

    // The snackbar runs in the screen scope, so clearing the message right away does not cancel it.
    LaunchedEffect(uiState.message, uiState.errorMessage) {
        // message takes precedence: if a success message and an error arrive together, only the
        // success text is shown, and clearMessage drops both.
        val text = uiState.message ?: uiState.errorMessage
        if (text != null) {
            scope.launch { snackbarHostState.showSnackbar(text) }
            viewModel.clearMessage()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text("Financeiro") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // financeiro stays null until the first successful load, so the sections below
                // fall back to a zero balance and empty lists.
                val financeiro = uiState.financeiro

                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Saldo JaltaNia", style = MaterialTheme.typography.titleMedium)
                            // Only the balance goes through formatarReais; a null balance shows as
                            // R$ 0,00.
                            Text(
                                formatarReais(financeiro?.saldoJaltaNia ?: 0.0),
                                style = MaterialTheme.typography.headlineSmall
                            )
                            // The title is set at once, but the dialog opens only when the
                            // JaltaNia details have loaded successfully.
                            TextButton(onClick = { viewModel.abrirPendenciasJaltaNia() }) {
                                Text("Ver pendências")
                            }
                        }
                    }
                }

                item { Text("A receber dos restaurantes", style = MaterialTheme.typography.titleMedium) }
                // A null list and an empty one are treated alike and both show the placeholder
                // row.
                val restaurantes = financeiro?.aReceberRestaurantes.orEmpty()
                if (restaurantes.isEmpty()) {
                    item { Text("Nenhum valor a receber.") }
                }
                items(restaurantes) { restaurante ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(restaurante.nomeFantasia, style = MaterialTheme.typography.titleSmall)
                            // These totals are interpolated as they arrive, without formatarReais;
                            // the literal 0,00 appears only when a total is null.
                            Text("Entregas: R$ ${restaurante.totalEntregas ?: "0,00"}")
                            Text("Bônus: R$ ${restaurante.totalBonus ?: "0,00"}")
                            // Loads this restaurant's pending items by its id and titles the
                            // dialog with its nomeFantasia.
                            TextButton(onClick = { viewModel.abrirPendenciasRestaurante(restaurante) }) {
                                Text("Detalhes")
                            }
                        }
                    }
                }

                item { Text("Histórico de pagamentos", style = MaterialTheme.typography.titleMedium) }
                if (uiState.historicoPagamentos.isEmpty()) {
                    item { Text("Nenhum pagamento registrado.") }
                }
                items(uiState.historicoPagamentos) { pagamento ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(pagamento.nomeRestaurante, style = MaterialTheme.typography.titleSmall)
                            // tipo is shown here and is also sent with the id when the payment is
                            // denied.
                            Text("${pagamento.tipo} - R$ ${pagamento.valor}")
                            Text(pagamento.dataPagamento, style = MaterialTheme.typography.bodySmall)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Confirm is offered on every entry and sends only the payment id;
                                // on success the balances and this history reload.
                                Button(onClick = { viewModel.confirmarPagamento(pagamento.id) }) {
                                    Text("Confirmar")
                                }
                                // Deny appears only for entries whose podeNegar is true.
                                if (pagamento.podeNegar) {
                                    OutlinedButton(onClick = { viewModel.negarPagamento(pagamento) }) {
                                        Text("Negar")
                                    }
                                }
                            }
                        }
                    }
                }

                item { Text("Histórico de saques", style = MaterialTheme.typography.titleMedium) }
                val saques = financeiro?.historicoSaques.orEmpty()
                if (saques.isEmpty()) {
                    item { Text("Nenhum saque solicitado.") }
                }
                // Withdrawals are listed read-only, without cards, separated by dividers.
                items(saques) { saque ->
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text("R$ ${saque.valorSolicitado} - ${saque.status}")
                        Text(saque.dataSolicitacao, style = MaterialTheme.typography.bodySmall)
                        HorizontalDivider()
                    }
                }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Solicitar saque", style = MaterialTheme.typography.titleMedium)
                        OutlinedTextField(
                            value = chavePix,
                            onValueChange = { chavePix = it },
                            label = { Text("Chave PIX") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = observacoes,
                            onValueChange = { observacoes = it },
                            label = { Text("Observações") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        // Blank notes are sent as null, so "   " and "" both become null, while
                        // the PIX key goes as typed. The button stays disabled while any request
                        // in the view model is loading, since isLoading is one flag shared by all
                        // of them.
                        Button(
                            onClick = { viewModel.solicitarSaque(chavePix, observacoes.ifBlank { null }) },
                            enabled = !uiState.isLoading,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Solicitar saque")
                        }
                    }
                }
            }

            // Drawn after the list inside the Box, so the spinner sits on top of it.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }

    // The dialog exists exactly while pendencias is non-null; both dismissing and Fechar call
    // fecharPendencias, which nulls the list and the title together.
    uiState.pendencias?.let { pendencias ->
        AlertDialog(
            onDismissRequest = { viewModel.fecharPendencias() },
            title = { Text("Pendências - ${uiState.pendenciasTitulo ?: ""}") },
            text = {
                if (pendencias.isEmpty()) {
                    // An empty, non-null list means the load succeeded with nothing pending.
                    Text("Nenhuma pendência.")
                } else {
                    // The height cap keeps a long list scrolling inside the dialog instead of
                    // growing past the screen.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 400.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(pendencias) { pendencia ->
                            Column {
                                Text("Pedido #${pendencia.idPedido} - ${pendencia.tipo}")
                                // The restaurant name is shown only when the item carries one.
                                pendencia.nomeFantasia?.let { Text(it) }
                                Text("R$ ${pendencia.valor} - ${pendencia.dataFormatada}")
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.fecharPendencias() }) {
                    Text("Fechar")
                }
            }
        )
    }
}

/**
 * Formats with Brazilian separators: 1234.5 becomes R$ 1.234,50 and 0.0 becomes R$ 0,00.
 */
private fun formatarReais(valor: Double): String =
    String.format(Locale("pt", "BR"), "R$ %,.2f", valor)
