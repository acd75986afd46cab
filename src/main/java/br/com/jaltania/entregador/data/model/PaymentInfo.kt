/*
 * Gson maps camelCase keys directly here; valorEntrega may be null.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
        @SerializedName("idPagamento") val idPagamento: Int,
        @SerializedName("valorEntrega") val valorEntrega: String?
)
