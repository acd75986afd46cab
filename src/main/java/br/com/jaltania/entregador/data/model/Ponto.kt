package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa um ponto com nome, endereço e coordenadas.
 */
data class Ponto(
    @SerializedName("nome")
    val nome: String,

    @SerializedName("endereco")
    val endereco: String,

    @SerializedName("coordenadas")
    val coordenadas: Coordenadas
)
