package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * paymentInfo is null when the pickup needs no payment confirmation.
 */
data class ColetaResponse(
    @SerializedName("show_payment_swal") val showPaymentSwal: Boolean,
    @SerializedName("payment_info") val paymentInfo: PaymentInfo?
)
