package br.com.jaltania.entregador.data.api

import com.google.gson.annotations.SerializedName

/**
 * One street suggested by enderecos/sugestoes; neighborhood is null when the server has none.
 */
data class AddressSuggestion(
    @SerializedName("street") val street: String,
    @SerializedName("neighborhood") val neighborhood: String?,
    @SerializedName("description") val description: String
)
