package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa um pedido resumido que está atualmente em andamento para o entregador.
 */
data class PedidoEmAndamento(
    @SerializedName("id_pedido")
    val idPedido: Int,

    @SerializedName("status_entrega")
    val statusEntrega: String,

    @SerializedName("cliente_nome")
    val clienteNome: String,

    @SerializedName("endereco_resumido")
    val enderecoResumido: String
)
