package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa um item de pendência.
 */
data class PendenciaDetalhe(
    /**
     * O tipo da pendência.
     */
    @SerializedName("tipo")
    val tipo: String,

    /**
     * O ID do pedido.
     */
    @SerializedName("id_pedido")
    val idPedido: String,

    /**
     * O valor da pendência formatado como uma string.
     */
    @SerializedName("valor")
    val valor: String,

    /**
     * A data da pendência já formatada para exibição.
     */
    @SerializedName("data_formatada")
    val dataFormatada: String,

    /**
     * O nome fantasia, opcional.
     */
    @SerializedName("nome_fantasia")
    val nomeFantasia: String?
)
