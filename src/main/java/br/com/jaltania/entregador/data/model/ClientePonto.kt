package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * The customer of an order, with the delivery address split into parts.
 */
data class ClientePonto(
    @SerializedName("nome")
    val nome: String?,

    @SerializedName("endereco")
    val endereco: EnderecoCliente
)

data class EnderecoCliente(
    @SerializedName("logradouro")
    val logradouro: String?,

    @SerializedName("numero")
    val numero: String?,

    @SerializedName("bairro")
    val bairro: String?,

    @SerializedName("coordenadas")
    val coordenadas: Coordenadas
)
