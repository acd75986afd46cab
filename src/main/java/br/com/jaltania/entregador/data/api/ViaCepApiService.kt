package br.com.jaltania.entregador.data.api

import br.com.jaltania.entregador.data.model.CepResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * ViaCEP-style lookup, relative to BuildConfig.VIACEP_BASE_URL; no auth. An unknown CEP answers
 * {"erro": true} with status 200.
 */
interface ViaCepApiService {

    /**
     * An unknown CEP still gives a successful Response; check the body's erro field.
     */
    @GET("ws/{cep}/json/")
    suspend fun buscarCep(@Path("cep") cep: String): Response<CepResponse>
}
