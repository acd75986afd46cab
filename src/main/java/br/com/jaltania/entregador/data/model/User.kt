/*
 * Holds a user's id, name and email, read by Gson from matching JSON keys.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    val id: Int,
    @SerializedName("nome")
    val nome: String,
    @SerializedName("email")
    val email: String
)
