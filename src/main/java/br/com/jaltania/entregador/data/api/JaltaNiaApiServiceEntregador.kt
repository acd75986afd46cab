/*
 * Retrofit builds the implementation from these declarations. Each suspend call returns a Response
 * that callers must check, because non-2xx statuses do not throw. Paths have no leading slash, so
 * they resolve under the /api/ path of the base URL instead of replacing it. JvmSuppressWildcards
 * keeps Kotlin from emitting wildcard generics such as Map<String, ? extends String> in the Java
 * signatures, which Retrofit rejects as parameter types.
 */
package br.com.jaltania.entregador.data.api

import br.com.jaltania.entregador.data.model.AuthResponse
import br.com.jaltania.entregador.data.model.CepResponse
import br.com.jaltania.entregador.data.model.ChatResponse
import br.com.jaltania.entregador.data.model.ColetaResponse
import br.com.jaltania.entregador.data.model.EntregadorProfile
import br.com.jaltania.entregador.data.model.FinalizarResponse
import br.com.jaltania.entregador.data.model.FinanceiroResponse
import br.com.jaltania.entregador.data.model.PagamentoHistorico
import br.com.jaltania.entregador.data.model.PainelDataResponse
import br.com.jaltania.entregador.data.model.PendenciaDetalhe
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Courier backend, relative to BuildConfig.API_BASE_URL. JSON bodies are plain maps with the
 * server's snake_case keys; endpoints that only answer {"message"} are read as Unit.
 */
@JvmSuppressWildcards
interface JaltaNiaApiServiceEntregador {

    /**
     * The map is sent as one JSON object, with its keys used as field names exactly as written.
     */
    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Each text field is sent as its own named form part, so an optional value such as complemento
     * still needs a RequestBody because the types are non-null. documento is a MultipartBody.Part
     * that carries its own name and filename, which is why its annotation gives no name.
     */
    @Multipart
    @POST("auth/register")
    suspend fun registrar(
        @Part("nome") nome: RequestBody,
        @Part("email") email: RequestBody,
        @Part("telefone") telefone: RequestBody,
        @Part("senha") senha: RequestBody,
        @Part("tipo_transporte") tipoTransporte: RequestBody,
        @Part("placa_veiculo") placaVeiculo: RequestBody,
        @Part documento: MultipartBody.Part,
        @Part("cep") cep: RequestBody,
        @Part("endereco") endereco: RequestBody,
        @Part("numero") numero: RequestBody,
        @Part("complemento") complemento: RequestBody,
        @Part("bairro") bairro: RequestBody,
        @Part("cidade") cidade: RequestBody,
        @Part("estado") estado: RequestBody
    ): Response<Unit>

    @PUT("entregador/status")
    suspend fun atualizarStatusOnline(@Body body: Map<String, Boolean>): Response<Unit>

    /**
     * The Double map is sent as a JSON object with numeric values.
     */
    @POST("entregador/localizacao")
    suspend fun atualizarLocalizacao(@Body body: Map<String, Double>): Response<Unit>

    @GET("entregador/painel")
    suspend fun getPainelData(): Response<PainelDataResponse>

    /**
     * The list value lets several orders be accepted in one request, each given by its int id.
     */
    @POST("entregador/entregas/aceitar")
    suspend fun aceitarEntrega(@Body body: Map<String, List<Int>>): Response<Unit>

    /**
     * The order id is substituted into the path; the other order endpoints below take it the same
     * way.
     */
    @POST("entregador/pedidos/{id}/coletar")
    suspend fun marcarColetado(@Path("id") pedidoId: Int): Response<ColetaResponse>

    @POST("entregador/pedidos/{id}/finalizar")
    suspend fun finalizarEntrega(@Path("id") pedidoId: Int, @Body body: Map<String, String>): Response<FinalizarResponse>

    /**
     * The receipt goes as a single self-named part, like documento in registrar.
     */
    @Multipart
    @POST("entregador/pedidos/{id}/comprovante")
    suspend fun enviarComprovante(@Path("id") pedidoId: Int, @Part comprovante: MultipartBody.Part): Response<FinalizarResponse>

    @POST("entregador/pedidos/{id}/cancelamento")
    suspend fun solicitarCancelamento(@Path("id") pedidoId: Int, @Body body: Map<String, String>): Response<Unit>

    @POST("entregador/pedidos/{id}/devolucao")
    suspend fun confirmarDevolucao(@Path("id") pedidoId: Int, @Body body: Map<String, String>): Response<Unit>

    @GET("entregador/pedidos/{id}/chat")
    suspend fun getChatMessages(@Path("id") pedidoId: Int): Response<ChatResponse>

    @POST("entregador/pedidos/{id}/chat")
    suspend fun sendChatMessage(@Path("id") pedidoId: Int, @Body body: Map<String, String>): Response<Unit>

    @GET("entregador/perfil")
    suspend fun getProfile(): Response<EntregadorProfile>

    @PUT("entregador/perfil")
    suspend fun updateProfile(@Body profile: EntregadorProfile): Response<Unit>

    /**
     * Retrofit percent-encodes the CEP into its path segment, so a slash in the value cannot add
     * path levels.
     */
    @GET("entregador/cep/{cep}")
    suspend fun buscarEnderecoPorCep(@Path("cep") cep: String): Response<CepResponse>

    /**
     * All three query values are non-null, so every request carries q, cidade and estado.
     */
    @GET("enderecos/sugestoes")
    suspend fun getAddressSuggestions(
        @Query("q") query: String,
        @Query("cidade") city: String,
        @Query("estado") state: String
    ): Response<List<AddressSuggestion>>

    @POST("entregador/dispositivo")
    suspend fun registrarDispositivo(@Body body: Map<String, String>): Response<Unit>

    @GET("entregador/financeiro")
    suspend fun getDadosFinanceiros(): Response<FinanceiroResponse>

    /**
     * Unlike the other map bodies, the values here may be null.
     */
    @POST("entregador/saque")
    suspend fun solicitarSaque(@Body body: Map<String, String?>): Response<Unit>

    @GET("entregador/pagamentos/historico")
    suspend fun getHistoricoPagamentosRestaurante(): Response<List<PagamentoHistorico>>

    @POST("entregador/pagamentos/{id}/confirmar")
    suspend fun confirmarPagamentoRecebido(@Path("id") idPagamento: Int): Response<Unit>

    /**
     * Confirming takes only the payment id, while denying also sends a body map.
     */
    @POST("entregador/pagamentos/{id}/negar")
    suspend fun negarPagamentoRestaurante(@Path("id") idPagamento: Int, @Body body: Map<String, String>): Response<Unit>

    @GET("entregador/pendencias/restaurante/{id}")
    suspend fun getDetalhesPendentesRestaurante(@Path("id") restauranteId: Int): Response<List<PendenciaDetalhe>>

    @GET("entregador/pendencias/jaltania")
    suspend fun getDetalhesPendentesJaltaNia(): Response<List<PendenciaDetalhe>>
}
