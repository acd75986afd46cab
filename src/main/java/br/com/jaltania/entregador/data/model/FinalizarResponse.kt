/*
 * Gson fills this from JSON; absent keys leave the booleans false and paymentInfo null, matching
 * the declared defaults.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class FinalizarResponse(
        @SerializedName("requer_comprovante") val requerComprovante: Boolean,
        @SerializedName("show_payment_swal") val showPaymentSwal: Boolean = false,
        @SerializedName("payment_info") val paymentInfo: PaymentInfo? = null,
        @SerializedName("next_in_batch") val nextInBatch: Boolean = false
)
