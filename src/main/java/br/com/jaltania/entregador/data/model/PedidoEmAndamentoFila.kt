package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa um pedido em andamento para o entregador, conforme retornado
 * pela fila de pedidos em andamento.
 */
data class PedidoEmAndamentoFila(
    @SerializedName("id_pedido")
    val idPedido: Int,

    @SerializedName("status_entrega")
    val statusEntrega: String,

    @SerializedName("cliente")
    val cliente: ClientePonto, // Reutilizando ClientePonto

    @SerializedName("valor_entrega")
    val valorEntrega: String,

    @SerializedName("ordem_entrega") val ordemEntrega: Int? = null
)
