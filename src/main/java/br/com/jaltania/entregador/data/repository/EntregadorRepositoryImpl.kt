package br.com.jaltania.entregador.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import br.com.jaltania.entregador.data.api.AddressSuggestion
import br.com.jaltania.entregador.data.api.JaltaNiaApiServiceEntregador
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
import br.com.jaltania.entregador.util.Resource
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Every call goes through [request]: Loading, then Success with the body or Error with the
 * server's "message" text. The call runs only when the flow is collected.
 */
@Singleton
class EntregadorRepositoryImpl @Inject constructor(
    private val api: JaltaNiaApiServiceEntregador,
    private val gson: Gson,
    @ApplicationContext private val context: Context
) : EntregadorRepository {

    override fun registrar(
        nome: String,
        email: String,
        telefone: String,
        senha: String,
        tipoTransporte: String,
        placaVeiculo: String,
        documentoUri: Uri,
        cep: String,
        endereco: String,
        numero: String,
        complemento: String,
        bairro: String,
        cidade: String,
        estado: String
    ): Flow<Resource<Unit>> = request {
        api.registrar(
            nome.toPart(), email.toPart(), telefone.toPart(), senha.toPart(), tipoTransporte.toPart(),
            placaVeiculo.toPart(), filePart("documento", documentoUri), cep.toPart(), endereco.toPart(),
            numero.toPart(), complemento.toPart(), bairro.toPart(), cidade.toPart(), estado.toPart()
        )
    }

    override fun login(email: String, senha: String): Flow<Resource<AuthResponse>> =
        request { api.login(mapOf("email" to email, "senha" to senha)) }

    override fun atualizarStatusOnline(isOnline: Boolean): Flow<Resource<Unit>> =
        request { api.atualizarStatusOnline(mapOf("is_online" to isOnline)) }

    override fun atualizarLocalizacao(latitude: Double, longitude: Double): Flow<Resource<Unit>> =
        request { api.atualizarLocalizacao(mapOf("latitude" to latitude, "longitude" to longitude)) }

    override fun marcarColetado(pedidoId: Int): Flow<Resource<ColetaResponse>> =
        request { api.marcarColetado(pedidoId) }

    override fun getPainelData(): Flow<Resource<PainelDataResponse>> =
        request { api.getPainelData() }

    override fun getDadosFinanceiros(): Flow<Resource<FinanceiroResponse>> =
        request { api.getDadosFinanceiros() }

    override fun getProfile(): Flow<Resource<EntregadorProfile>> =
        request { api.getProfile() }

    override fun updateProfile(profile: EntregadorProfile): Flow<Resource<Unit>> =
        request { api.updateProfile(profile) }

    override fun enviarComprovante(pedidoId: Int, fileUri: Uri): Flow<Resource<FinalizarResponse>> =
        request { api.enviarComprovante(pedidoId, filePart("comprovante", fileUri)) }

    override fun solicitarCancelamento(pedidoId: Int, motivo: String): Flow<Resource<Unit>> =
        request { api.solicitarCancelamento(pedidoId, mapOf("motivo" to motivo)) }

    override fun getAddressSuggestions(query: String, city: String, state: String): Flow<Resource<List<AddressSuggestion>>> =
        request { api.getAddressSuggestions(query, city, state) }

    override fun solicitarSaque(chavePix: String, observacoes: String?): Flow<Resource<Unit>> =
        request { api.solicitarSaque(mapOf("chave_pix" to chavePix, "observacoes" to observacoes)) }

    override fun buscarEnderecoPorCep(cep: String): Flow<Resource<CepResponse>> =
        request { api.buscarEnderecoPorCep(cep) }.cepEncontrado()

    // No ViaCepApiService can reach this class (its constructor is fixed to api, gson, context),
    // so the public lookup also asks the main API's CEP endpoint.
    override fun buscarEnderecoPorCepPublico(cep: String): Flow<Resource<CepResponse>> =
        request { api.buscarEnderecoPorCep(cep) }.cepEncontrado()

    override fun getChatMessages(pedidoId: Int): Flow<Resource<ChatResponse>> =
        request { api.getChatMessages(pedidoId) }

    override fun sendChatMessage(pedidoId: Int, message: String): Flow<Resource<Unit>> =
        request { api.sendChatMessage(pedidoId, mapOf("mensagem" to message)) }

    override fun registrarDispositivo(fcmToken: String): Flow<Resource<Unit>> =
        request { api.registrarDispositivo(mapOf("fcm_token" to fcmToken)) }

    override fun confirmarPagamentoRecebido(idPagamento: Int): Flow<Resource<Unit>> =
        request { api.confirmarPagamentoRecebido(idPagamento) }

    override fun negarPagamentoRestaurante(idPagamento: Int, tipo: String): Flow<Resource<Unit>> =
        request { api.negarPagamentoRestaurante(idPagamento, mapOf("tipo" to tipo)) }

    override fun getHistoricoPagamentosRestaurante(): Flow<Resource<List<PagamentoHistorico>>> =
        request { api.getHistoricoPagamentosRestaurante() }

    override fun getDetalhesPendentesRestaurante(restauranteId: Int): Flow<Resource<List<PendenciaDetalhe>>> =
        request { api.getDetalhesPendentesRestaurante(restauranteId) }

    override fun getDetalhesPendentesJaltaNia(): Flow<Resource<List<PendenciaDetalhe>>> =
        request { api.getDetalhesPendentesJaltaNia() }

    override fun aceitarEntrega(idsPedidos: List<Int>): Flow<Resource<Unit>> =
        request { api.aceitarEntrega(mapOf("ids_pedidos" to idsPedidos)) }

    override fun finalizarEntrega(pedidoId: Int, codigo: String): Flow<Resource<FinalizarResponse>> =
        request { api.finalizarEntrega(pedidoId, mapOf("codigo" to codigo)) }

    override fun confirmarDevolucao(pedidoId: Int, codigoDevolucao: String): Flow<Resource<Unit>> =
        request { api.confirmarDevolucao(pedidoId, mapOf("codigo_devolucao" to codigoDevolucao)) }

    private fun <T> request(call: suspend () -> Response<T>): Flow<Resource<T>> = flow {
        emit(Resource.Loading())
        // The result is built first and emitted outside the try, so a collector's own exception
        // is not reported as a failed request.
        val result: Resource<T> = try {
            val response = call()
            val body = response.body()
            if (response.isSuccessful && body != null) Resource.Success(body)
            else Resource.Error(errorMessage(response))
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            Resource.Error("Falha na conexão: ${e.message}")
        } catch (e: Exception) {
            Resource.Error("Erro inesperado: ${e.message}")
        }
        emit(result)
    }

    /** The server's {"message": "..."} text; without one, a 401 still reads "Não autorizado". */
    private fun errorMessage(response: Response<*>): String {
        val serverMessage = try {
            gson.fromJson(response.errorBody()?.string(), JsonObject::class.java)?.get("message")?.asString
        } catch (e: Exception) {
            null
        }
        return serverMessage
            ?: if (response.code() == 401) "Não autorizado. Faça login novamente."
            else "Erro no servidor (código ${response.code()})."
    }

    /** A ViaCEP-style {"erro": true} answer means the CEP does not exist. */
    private fun Flow<Resource<CepResponse>>.cepEncontrado(): Flow<Resource<CepResponse>> = map {
        if (it is Resource.Success && it.data?.erro == true) Resource.Error<CepResponse>("CEP não encontrado.") else it
    }

    private fun String.toPart(): RequestBody = toRequestBody("text/plain".toMediaType())

    /** Reads the picked file through the ContentResolver into a multipart file part. */
    private fun filePart(name: String, uri: Uri): MultipartBody.Part {
        val resolver = context.contentResolver
        val type = resolver.getType(uri) ?: "application/octet-stream"
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException("não foi possível ler o arquivo")
        val fileName = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment ?: name
        return MultipartBody.Part.createFormData(name, fileName, bytes.toRequestBody(type.toMediaTypeOrNull()))
    }
}
