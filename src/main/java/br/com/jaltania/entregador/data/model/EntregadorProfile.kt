/*
 * Holds the courier's profile as Gson reads it. Every field except idUsuario is nullable.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Other keys match their property names, so they need no SerializedName.
 */
data class EntregadorProfile(
    @SerializedName("id_usuario") val idUsuario: Int,
    val nome: String?,
    val email: String?,
    val telefone: String?,
    val cep: String?,
    val endereco: String?,
    val numero: String?,
    val complemento: String?,
    val bairro: String?,
    val cidade: String?,
    val estado: String?,
    @SerializedName("dados_bancarios_pix") val dadosBancariosPix: String?
)
