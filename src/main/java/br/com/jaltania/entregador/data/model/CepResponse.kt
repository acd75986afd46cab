package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Address found for a CEP. ViaCEP-style answers name the city "localidade" and mark an unknown
 * CEP with erro = true.
 */
data class CepResponse(
    @SerializedName("logradouro") val logradouro: String? = null,
    @SerializedName("bairro") val bairro: String? = null,
    @SerializedName(value = "cidade", alternate = ["localidade"]) val cidade: String? = null,
    @SerializedName("uf") val uf: String? = null,
    @SerializedName("erro") val erro: Boolean? = null
)
