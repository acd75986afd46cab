/*
 * Gson maps snake_case JSON keys onto these fields; amounts stay strings, and the average rating
 * may be null.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class EntregadorStats(
    @SerializedName("ganhos_hoje") val ganhosHoje: String,
    @SerializedName("entregas_hoje") val entregasHoje: Int,
    @SerializedName("avaliacao_media") val avaliacaoMedia: Float?,
    @SerializedName("saldo_disponivel") val saldoDisponivel: String
)
