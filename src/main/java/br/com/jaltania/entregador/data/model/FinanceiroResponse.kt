package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the string amounts elsewhere, saldoJaltaNia is parsed as a Double; the two lists are
 * non-null in Kotlin yet Gson can leave them null.
 */
data class FinanceiroResponse(
    @SerializedName("a_receber_restaurantes") val aReceberRestaurantes: List<PendenteRestaurante>,
    @SerializedName("saldo_jaltania") val saldoJaltaNia: Double,
    @SerializedName("historico_saques") val historicoSaques: List<HistoricoSaque>
)
