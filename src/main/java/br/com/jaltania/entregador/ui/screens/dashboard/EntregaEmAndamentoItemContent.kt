/*
 * Draws one row of a delivery queue card for a single order, with the layout chosen from two
 * flags. A caller builds EntregaEmAndamentoItemContent with the order, its queue index and whether
 * it is delivered or current, then calls it inside a card's ColumnScope. On the left, a header
 * line carries an icon, the order number and a marker, and below it sit the client name and the
 * delivery value. On the right, a status pill built from PedidoStatusContent and
 * statusIndicatorDot is shown only while the order is not delivered.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import br.com.jaltania.entregador.data.model.PedidoEmAndamentoFila

/**
 * Holds only the render inputs. isDelivered and isCurrent are independent, so all four
 * combinations are possible. index is zero-based and is read only for the pill text.
 */
private class EntregaEmAndamentoItemContent(
    private val isDelivered: Boolean,
    private val isCurrent: Boolean,
    private val pedidoFila: PedidoEmAndamentoFila,
    private val index: Int,
) {
    /**
     * The operator lets a caller write item(this) inside a card. with(cardScope) makes the card's
     * ColumnScope the receiver, although the layout below is built from its own Row.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) = with(cardScope) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) resolves against the enclosing Row and gives this column all the spare
            // width. That keeps the status pill pushed to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Delivered is checked first, so an order flagged both delivered and current
                    // shows the check icon, not the navigation one.
                    if (isDelivered) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = "Entregue",
                            modifier = Modifier.size(18.dp),
                            tint = Color(0xFF388E3C)
                        )
                        Spacer(Modifier.width(8.dp))
                    } else if (isCurrent) {
                        Icon(
                            imageVector = Icons.Filled.Navigation,
                            contentDescription = "Em andamento",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.width(8.dp))
                    } else {
                        // se não for nem delivered nem current, não mostra ícone
                    }

                    // Bold follows isCurrent alone, so a delivered order still flagged current
                    // stays bold.
                    Text(
                        text = "Pedido #${pedidoFila.idPedido}",
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
                    )

                    // The dot needs current and not delivered. With both flags true, only the
                    // ENTREGUE label below appears.
                    if (isCurrent && !isDelivered) {
                        Spacer(Modifier.width(8.dp))
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = MaterialTheme.colorScheme.primary
                        ) {
                            statusIndicatorDot()
                        }
                    }

                    if (isDelivered) {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "ENTREGUE",
                            color = Color(0xFF388E3C),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                Text(
                    text = "Cliente: ${pedidoFila.cliente.nome}",
                    style = MaterialTheme.typography.bodySmall
                )

                // valorEntrega is interpolated through its own string form, and no currency
                // formatting is applied here.
                Text(
                    text = "Valor: R$ ${pedidoFila.valorEntrega}",
                    color = Color(0xFF388E3C),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Delivered orders get no pill. Otherwise the current order gets a primary-coloured
            // pill reading "Atual", and a queued order at index 2 gets a surfaceVariant pill
            // reading "3º".
            if (!isDelivered) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = if (isCurrent) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.surfaceVariant
                ) {
                    PedidoStatusContent(index, isCurrent)
                }
            }

        }
    }
}

/**
 * Text of the status pill: "Atual" for the current order, otherwise its place in the queue
 * counted from one.
 */
@Composable
private fun PedidoStatusContent(index: Int, isCurrent: Boolean) {
    Text(
        text = if (isCurrent) "Atual" else "${index + 1}º",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * An empty square; the coloured Surface around it paints it as the dot.
 */
@Composable
private fun statusIndicatorDot() {
    Spacer(Modifier.size(8.dp))
}
