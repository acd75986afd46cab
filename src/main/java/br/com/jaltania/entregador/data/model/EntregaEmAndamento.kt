/*
 * Describes a delivery already under way, linking restaurant and client points, delivery status,
 * fee and unread attendant messages. Gson maps it from snake_case JSON keys.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * The fila and metodoPagamento properties are nullable, so code reading them must handle a missing
 * queue or payment method.
 */
data class EntregaEmAndamento(
    @SerializedName("id_pedido") val idPedido: Int,
    @SerializedName("fila") val fila: List<PedidoEmAndamentoFila>? = null,
    @SerializedName("status_entrega") val statusEntrega: String,
    @SerializedName("valor_entrega") val valorEntrega: String,
    @SerializedName("novas_mensagens_atendente") val novasMensagensAtendente: Int,
    @SerializedName("restaurante") val restaurante: Ponto,
    @SerializedName("cliente") val cliente: ClientePonto,
    @SerializedName("metodo_pagamento") val metodoPagamento: String? = null
)
