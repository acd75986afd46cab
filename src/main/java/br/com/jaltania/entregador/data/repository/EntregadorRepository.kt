/*
 * Declares the data-layer contract for account, status, order, chat, payment and address
 * operations, and holds no state of its own. Every method returns a Flow of Resource wrapping its
 * result, so callers collect a stream rather than receive a value directly. Methods typed Unit
 * report only the outcome through Resource. Files are passed as android.net.Uri references, which
 * implementations must resolve themselves.
 */
package br.com.jaltania.entregador.data.repository

import android.net.Uri

import br.com.jaltania.entregador.data.api.AddressSuggestion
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

import kotlin.Unit

import kotlinx.coroutines.flow.Flow

interface EntregadorRepository {

    // ── Registration ──────────────────────────────────────────────────────────

    fun registrar(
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
    ): Flow<Resource<Unit>>

    // ── Auth ──────────────────────────────────────────────────────────────────

    fun login(email: String, senha: String): Flow<Resource<AuthResponse>>

    // ── Estado ────────────────────────────────────────────────────────────────

    fun atualizarStatusOnline(isOnline: Boolean): Flow<Resource<Unit>>

    /**
     * Coordinates arrive as two plain Doubles, and the signature enforces no range, so any
     * validation belongs to implementations.
     */
    fun atualizarLocalizacao(latitude: Double, longitude: Double): Flow<Resource<Unit>>

    fun marcarColetado(pedidoId: Int): Flow<Resource<ColetaResponse>>

    fun getPainelData(): Flow<Resource<PainelDataResponse>>

    fun getDadosFinanceiros(): Flow<Resource<FinanceiroResponse>>

    fun getProfile(): Flow<Resource<EntregadorProfile>>

    fun updateProfile(profile: EntregadorProfile): Flow<Resource<Unit>>

    /**
     * The file travels as a Uri while the order travels as an Int id, and the result is the same
     * FinalizarResponse type that finalizarEntrega returns.
     */
    fun enviarComprovante(pedidoId: Int, fileUri: Uri): Flow<Resource<FinalizarResponse>>

    fun solicitarCancelamento(pedidoId: Int, motivo: String): Flow<Resource<Unit>>

    /**
     * City and state are passed alongside the free-text query.
     */
    fun getAddressSuggestions(query: String, city: String, state: String): Flow<Resource<List<AddressSuggestion>>>

    /**
     * chavePix is non-null but observacoes is nullable, so callers may omit notes but must always
     * supply a key.
     */
    fun solicitarSaque(chavePix: String, observacoes: String?): Flow<Resource<Unit>>

    fun buscarEnderecoPorCep(cep: String): Flow<Resource<CepResponse>>

    /**
     * This method has the same parameter and return type as buscarEnderecoPorCep, so callers
     * choose between the two by name alone.
     */
    fun buscarEnderecoPorCepPublico(cep: String): Flow<Resource<CepResponse>>

    // ── Chat ──────────────────────────────────────────────────────────────────

    fun getChatMessages(pedidoId: Int): Flow<Resource<ChatResponse>>

    /**
     * Only Unit comes back, not the sent message; getChatMessages is the only method here that
     * yields a ChatResponse.
     */
    fun sendChatMessage(pedidoId: Int, message: String): Flow<Resource<Unit>>

    // ── Device / FCM ──────────────────────────────────────────────────────────

    fun registrarDispositivo(fcmToken: String): Flow<Resource<Unit>>

    // ── Pagamentos restaurante ────────────────────────────────────────────────

    fun confirmarPagamentoRecebido(idPagamento: Int): Flow<Resource<Unit>>

    /**
     * tipo is an unconstrained String, so the type system does not check its allowed values.
     */
    fun negarPagamentoRestaurante(idPagamento: Int, tipo: String): Flow<Resource<Unit>>

    fun getHistoricoPagamentosRestaurante(): Flow<Resource<List<PagamentoHistorico>>>

    /**
     * Pending items are fetched per restaurant by id, while the JaltaNia pending list below takes no
     * argument.
     */
    fun getDetalhesPendentesRestaurante(restauranteId: Int): Flow<Resource<List<PendenciaDetalhe>>>

    fun getDetalhesPendentesJaltaNia(): Flow<Resource<List<PendenciaDetalhe>>>

    // ── Dispatch ──────────────────────────────────────────────────────────────

    fun aceitarEntrega(idsPedidos: List<Int>): Flow<Resource<Unit>>

    /**
     * Unlike confirmarDevolucao, which also takes an order id and a code, this returns a
     * FinalizarResponse rather than Unit.
     */
    fun finalizarEntrega(pedidoId: Int, codigo: String): Flow<Resource<FinalizarResponse>>

    fun confirmarDevolucao(pedidoId: Int, codigoDevolucao: String): Flow<Resource<Unit>>
}
