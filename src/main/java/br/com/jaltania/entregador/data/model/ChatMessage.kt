package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * remetente is "entregador" or "atendente"; dataEnvio stays the server's string.
 */
data class ChatMessage(
    @SerializedName("id") val id: Int,
    @SerializedName("remetente") val remetente: String,
    @SerializedName("mensagem") val mensagem: String,
    @SerializedName("data_envio") val dataEnvio: String?
)
