package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class ChatResponse(
    @SerializedName("mensagens") val mensagens: List<ChatMessage>
)
