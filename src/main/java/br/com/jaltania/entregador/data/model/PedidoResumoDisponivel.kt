package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa um resumo de um pedido que está disponível para ser aceito por um entregador.
 */
data class PedidoResumoDisponivel(
    @SerializedName("id_pedido")
    val idPedido: Int,

    @SerializedName("endereco_entrega_resumido")
    val enderecoEntregaResumido: String,

    @SerializedName("valor")
    val valor: String
)
