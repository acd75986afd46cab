package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class Coordenadas(
    @SerializedName("lat")
    val lat: Double,

    @SerializedName("lon")
    val lon: Double
)
