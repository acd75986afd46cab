/*
 * Holds one available delivery offer, with Gson mapping each snake_case JSON key onto its
 * camelCase property.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * The value arrives as a String, so it is never parsed as a number here.
 */
data class EntregaDisponivel(
    @SerializedName("id_pedido") val idPedido: Int,
    @SerializedName("restaurante_nome") val restauranteNome: String,
    @SerializedName("endereco_coleta") val enderecoColeta: String,
    @SerializedName("endereco_entrega") val enderecoEntrega: String,
    @SerializedName("valor") val valor: String
)
