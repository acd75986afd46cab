/*
 * Holds a grouped offer where several orders share one pickup restaurant and address, priced by a
 * single total. Gson fills it from snake_case JSON keys.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * The idPedidoPrincipal field names one order that stands for the whole group, separate from the
 * pedidos list.
 */
data class EntregaDisponivelLote(
    @SerializedName("is_batch") val isBatch: Boolean,
    @SerializedName("obrigatoriedade_lote") val obrigatoriedadeLote: Boolean,
    @SerializedName("restaurante_nome") val restauranteNome: String,
    @SerializedName("endereco_coleta") val enderecoColeta: String,
    @SerializedName("valor_total") val valorTotal: String,
    @SerializedName("pedidos") val pedidos: List<PedidoResumoDisponivel>,
    @SerializedName("id_pedido_principal") val idPedidoPrincipal: Int
)
