/*
 * Renders the body of a collapsible bottom panel for a delivery in progress, reading everything
 * from one EntregaEmAndamento. When the batch queue holds more than one order, it first lists
 * every queued order as a card. It then shows either the pickup place or the delivery target, then
 * picks action buttons by the statusEntrega string. The buttons only send DashboardEvent values to
 * the viewModel, which handles the dialogs and the pickup marking.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import br.com.jaltania.entregador.data.model.EntregaEmAndamento
import br.com.jaltania.entregador.data.model.PedidoEmAndamentoFila

/**
 * isFaseColeta is passed in rather than derived from statusEntrega, so the address block and the
 * action block are chosen independently of each other.
 */
@Composable
internal fun AnimatedVisibilityScope.EntregaEmAndamentoCollapsibleBottomPanelContent(
    andamento: EntregaEmAndamento,
    isFaseColeta: Boolean,
    viewModel: DashboardViewModel
) {
    Column(
        modifier = Modifier.padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Divider()
        Spacer(Modifier.height(12.dp))

        // Lista de pedidos
        if (andamento.fila != null && andamento.fila.size > 1) {
            // The list appears only when fila is non-null and holds at least two orders; a null
            // queue or a single-order batch goes straight to the address block.
            Text(
                "📋 Entregas do lote (${andamento.fila.size} pedidos):",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            andamento.fila.forEachIndexed { index, pedidoFila: PedidoEmAndamentoFila ->
                val isCurrent = pedidoFila.idPedido == andamento.idPedido
                // isCurrent matches each queued order to the order in progress by idPedido, and
                // isDelivered compares statusEntrega to the literal "entregue".
                val isDelivered = pedidoFila.statusEntrega == "entregue"

                val cardModifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                // For the background, current takes precedence over delivered; the status label
                // below uses the reverse order. An order that is both current and "entregue" gets
                // primaryContainer with the label "✅ Entregue".
                val cardColors = CardDefaults.cardColors(
                    containerColor = when {
                        isCurrent -> MaterialTheme.colorScheme.primaryContainer
                        isDelivered -> Color(0xFFE8F5E9)
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    }
                )

                Card(
                    modifier = cardModifier,
                    colors = cardColors
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        val statusText = when {
                            isDelivered -> "✅ Entregue"
                            isCurrent -> "🚚 Em entrega"
                            else -> "⏳ Aguardando"
                        }
                        Text(
                            statusText,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.height(4.dp))
                        // A null client name renders as an empty line, keeping the card layout the
                        // same.
                        Text(
                            pedidoFila.cliente.nome ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(4.dp))
                        // Only numero falls back here, so a null number prints as "Rua X,  -
                        // Centro".
                        Text(
                            "${pedidoFila.cliente.endereco.logradouro}, ${pedidoFila.cliente.endereco.numero ?: ""} - ${pedidoFila.cliente.endereco.bairro}",
                            style = MaterialTheme.typography.bodySmall
                        )
                        // ordemEntrega only decides whether this line appears; the number shown is
                        // the list position, so the third card reads "Ordem: 3" whatever
                        // ordemEntrega holds.
                        if (pedidoFila.ordemEntrega != null) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "Ordem: ${index + 1}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // In the pickup phase the restaurant name and address fall back to fixed placeholder texts
        // when null.
        if (isFaseColeta) {
            Text("Coletar em:", style = MaterialTheme.typography.bodySmall)
            Text(
                text = andamento.restaurante.nome ?: "Restaurante",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.height(8.dp))
            Text("Endereço do Estabelecimento:", style = MaterialTheme.typography.bodySmall)
            Text(
                text = andamento.restaurante.endereco ?: "Endereço não informado",
                style = MaterialTheme.typography.bodyLarge
            )
        } else {
            // Outside the pickup phase the panel shows the customer, and every address part falls
            // back to an empty string.
            Text(
                "Entregar para (Pedido #${andamento.idPedido}):",
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = andamento.cliente.nome ?: "Cliente",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.height(8.dp))
            Text("Endereço de Entrega:", style = MaterialTheme.typography.bodySmall)
            val e = andamento.cliente.endereco
            Text(
                text = "${e.logradouro ?: ""}, ${e.numero ?: ""} - ${e.bairro ?: ""}",
                style = MaterialTheme.typography.bodyLarge
            )
        }

        Spacer(Modifier.height(16.dp))

        // Statuses not matched below fall to the else branch, which only displays the status text
        // and offers no action.
        when (andamento.statusEntrega) {
            "coletada", "em_rota_de_entrega" -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Verificar se existe próximo pedido na fila
                    val btnLabel = if (andamento.fila != null && andamento.fila.size > 1) {
                        // atual is the 1-based position of the current order, and the label adds
                        // "(PRÓXIMO)" while later orders remain. With three orders and the current
                        // one at index 0, atual is 1, which is less than 3, so the label is
                        // "ENTREGUE (PRÓXIMO)". At index 2, atual is 3, so the label is plain
                        // "ENTREGUE". If no idPedido matches, indexOfFirst gives -1, atual becomes
                        // 0, and the label reads "ENTREGUE (PRÓXIMO)".
                        val atual = andamento.fila.indexOfFirst { it.idPedido == andamento.idPedido } + 1
                        if (atual < andamento.fila.size) "ENTREGUE (PRÓXIMO)" else "ENTREGUE"
                    } else {
                        "ENTREGUE"
                    }

                    // Both labels send the same ShowFinalizarDialog event; the label text is the
                    // only difference.
                    Button(
                        onClick = { viewModel.onEvent(DashboardEvent.ShowFinalizarDialog) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(btnLabel, fontWeight = FontWeight.Bold)
                    }
                    // Weights of 1 and 0.7 split the row space after the 8dp gap about 59% to 41%.
                    // Zero horizontal padding lets the two-word label fit the narrower button.
                    OutlinedButton(
                        onClick = { viewModel.onEvent(DashboardEvent.ShowCancelarDialog) },
                        modifier = Modifier.weight(0.7f),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)
                    ) {
                        Text(
                            text = "CANCELAR PEDIDO",
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            "solicitando_cancelamento" -> {
                // align comes from the Column scope and centres this text, although the column
                // aligns its other children to the start.
                Text("Aguardando aprovação...", modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            "retorno_aprovado" -> {
                // After an approved return, the only action is opening the return dialog.
                Button(
                    onClick = { viewModel.onEvent(DashboardEvent.ShowDevolucaoDialog) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("FINALIZAR CORRIDA", fontWeight = FontWeight.Bold)
                }
            }
            "pronto_para_coleta" -> {
                // The event carries the order id, so the viewModel knows which order was picked
                // up.
                Button(
                    onClick = { viewModel.onEvent(DashboardEvent.MarcarColetado(andamento.idPedido)) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("CONFIRMEI A RETIRADA")
                }
            }
            else -> {
                // Only the first character is uppercased, so a status such as "em_preparo" shows
                // as "Em_preparo".
                val displayStatus = andamento.statusEntrega.replaceFirstChar { it.uppercase() }
                Text("Status: $displayStatus", modifier = Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }
}
