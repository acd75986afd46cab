package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa o resumo de pendências de um restaurante para o entregador.
 */
data class PendenteRestaurante(
    @SerializedName("id")
    val id: Int,

    @SerializedName("nome_fantasia")
    val nomeFantasia: String,

    @SerializedName("total_entregas")
    val totalEntregas: String?,

    @SerializedName("total_bonus")
    val totalBonus: String?
)
