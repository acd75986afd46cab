/*
 * Gson maps the three snake_case JSON keys here; amount and date arrive as unparsed strings.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class HistoricoSaque(
    @SerializedName("valor_solicitado") val valorSolicitado: String,
    @SerializedName("status") val status: String,
    @SerializedName("data_solicitacao") val dataSolicitacao: String
)
