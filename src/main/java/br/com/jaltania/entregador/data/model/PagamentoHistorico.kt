/*
 * Gson maps this record; valor stays a string, dataPagamento holds an already formatted date, and
 * nomeRestaurante reads the nome_fantasia key.
 */
package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

data class PagamentoHistorico(
        @SerializedName("id") val id: Int,
        @SerializedName("tipo") val tipo: String,
        @SerializedName("valor") val valor: String,
        @SerializedName("data_pagamento_formatada") val dataPagamento: String,
        @SerializedName("nome_fantasia") val nomeRestaurante: String,
        @SerializedName("pode_negar") val podeNegar: Boolean
)
