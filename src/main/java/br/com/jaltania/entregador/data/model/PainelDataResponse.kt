/*
 * Gson combines the current delivery, which may be null, the available list and the stats into one
 * response.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class PainelDataResponse(
    @SerializedName("entrega_atual") val entregaAtual: EntregaEmAndamento?,
    @SerializedName("entregas_disponiveis") val entregasDisponiveis: List<EntregaDisponivelLote>,
    @SerializedName("stats") val stats: EntregadorStats
)
