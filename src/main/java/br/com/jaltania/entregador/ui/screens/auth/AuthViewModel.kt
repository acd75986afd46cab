/*
 * Holds one StateFlow of AuthState that drives both login and courier sign-up. Login collects the
 * repository's login flow and, on success, hands the session save and FCM device registration to
 * sessionScope. Sign-up builds AuthState.FormState one copy at a time: street text starts a
 * debounced suggestion search, eight CEP digits start a postal-code lookup, and registrar geocodes
 * the typed address before sending the repository registration. Most form handlers act only while
 * the state is FormState. A CEP result stays in cepLookupState until onCepResultHandled or
 * clearCepState sets it back to Idle.
 */
package br.com.jaltania.entregador.ui.screens.auth

import android.location.Address
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.jaltania.entregador.data.api.AddressSuggestion
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.model.CepResponse
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.ui.screens.profile.CepLookupState
import br.com.jaltania.entregador.util.Resource
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.osmdroid.bonuspack.location.GeocoderNominatim

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: EntregadorRepository,
    private val authManager: AuthManager
) : ViewModel() {

    /**
     * Starts as an empty form. Login replaces it with Loading, Success or Error, which are not
     * FormState, so after a login attempt the form handlers below stop changing it.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.FormState())
    val authState: StateFlow<AuthState> = _authState.asStateFlow()
    /**
     * The pending debounced street search. It is cancelled and replaced on every change to
     * endereco.
     */
    private var addressSearchJob: Job? = null
    // Success navigates away from Login, which clears this ViewModel and cancels viewModelScope,
    // so the session save and the FCM token registration run in a scope of their own.
    private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Efetua a chamada de login com e-mail e senha.
     */
    fun login(email: String, senha: String) {
        // isBlank also rejects whitespace-only input, so "   " fails here without any network
        // call.
        if (email.isBlank() || senha.isBlank()) {
            _authState.value = AuthState.Error("E-mail e senha são obrigatórios.")
            return
        }

        // Each emission is mapped onto authState. Collection runs in viewModelScope, so it stops
        // when the ViewModel is cleared.
        repository.login(email, senha).onEach { resource ->
            when (resource) {
                is Resource.Loading -> _authState.value = AuthState.Loading
                is Resource.Success -> {
                    val authData = resource.data
                    if (authData != null) {
                        // Inside this coroutine saveAuthData finishes before sendFcmTokenToServer
                        // is called, so device registration starts only after the session is
                        // saved.
                        sessionScope.launch {
                            authManager.saveAuthData(authData)
                            sendFcmTokenToServer()
                        }
                        // Success is set at once, without waiting for the launched save, so the UI
                        // can react before saveAuthData returns.
                        _authState.value = AuthState.Success(authData)
                    } else {
                        _authState.value = AuthState.Error("Resposta de login inválida.")
                    }
                }
                is Resource.Error -> {
                    _authState.value = AuthState.Error(resource.message ?: "Erro desconhecido")
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Busca o token FCM e o envia para o backend para ser associado ao usuário.
     */
    private fun sendFcmTokenToServer() {
        // The token comes from a callback-based Task. If the task fails or yields a null token,
        // nothing is registered and no error reaches authState.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                token?.let { fcmToken ->
                    repository.registrarDispositivo(fcmToken)
                        .launchIn(sessionScope)
                }
            }
        }
    }

    /**
     * Função central para atualizar o estado do formulário em tempo real.
     * Dispara a busca por sugestões de endereço quando o campo 'endereco' é alterado.
     */
    fun onRegistrationFormFieldChange(
        nome: String? = null,
        email: String? = null,
        telefone: String? = null,
        senha: String? = null,
        tipoTransporte: String? = null,
        placaVeiculo: String? = null,
        documentoUri: Uri? = null,
        cep: String? = null,
        endereco: String? = null,
        numero: String? = null,
        complemento: String? = null,
        bairro: String? = null,
        cidade: String? = null,
        estado: String? = null
    ) {
        // Every parameter defaults to null, and null means "keep the current value". So
        // onRegistrationFormFieldChange(cidade = "Recife") changes only cidade, and a field can be
        // cleared only by passing "".
        if (_authState.value is AuthState.FormState) {
            _authState.update { currentState ->
                val form = currentState as AuthState.FormState
                form.copy(
                    nome = nome ?: form.nome,
                    email = email ?: form.email,
                    telefone = telefone ?: form.telefone,
                    senha = senha ?: form.senha,
                    tipoTransporte = tipoTransporte ?: form.tipoTransporte,
                    placaVeiculo = placaVeiculo ?: form.placaVeiculo,
                    documentoUri = documentoUri ?: form.documentoUri,
                    cep = cep ?: form.cep,
                    endereco = endereco ?: form.endereco,
                    numero = numero ?: form.numero,
                    complemento = complemento ?: form.complemento,
                    bairro = bairro ?: form.bairro,
                    cidade = cidade ?: form.cidade,
                    estado = estado ?: form.estado
                )
            }

            // Se o campo 'endereco' foi modificado, inicia a busca de sugestões
            if (endereco != null) {
                // The pending search is cancelled before the checks below. Clearing the street or
                // shortening it below three characters therefore also drops a search already
                // queued.
                addressSearchJob?.cancel() // Cancela a busca anterior para evitar requisições múltiplas

                // This read comes after the update, so cidade and estado are taken as they are at
                // this keystroke. A city changed later is not seen by the pending job.
                val currentState = _authState.value as? AuthState.FormState ?: return

                // Limpa a lista de sugestões se o campo de ruas estiver vazio
                if (endereco.isBlank()) {
                    // Only streetSuggestions is emptied. isSearchingAddress is left as it was.
                    _authState.update { (it as AuthState.FormState).copy(streetSuggestions = emptyList()) }
                    return
                }

                // Inicia a busca apenas se houver texto suficiente e uma cidade selecionada
                if (endereco.length >= 3 && !currentState.cidade.isBlank()) {
                    // Each keystroke cancels the pending job, with any request it has in flight,
                    // and starts a new one. Only text left unchanged for 400 ms reaches
                    // fetchAddressSuggestions.
                    addressSearchJob = viewModelScope.launch {
                        // The search needs a non-blank cidade. With cidade "Recife", "Ru" starts
                        // no search and leaves the earlier suggestions in place, while "Rua"
                        // fetches after the delay.
                        delay(400L) // Debounce para evitar chamar a API a cada letra digitada
                        fetchAddressSuggestions(endereco, currentState.cidade, currentState.estado)
                    }
                }
            }
        }
    }

    /**
     * Collects the repository flow to completion inside the calling coroutine, so cancelling
     * addressSearchJob also ends this collection. Only Success replaces streetSuggestions, with
     * null data becoming an empty list. Every other result just resets isSearchingAddress.
     */
    private suspend fun fetchAddressSuggestions(street: String, city: String, state: String) {
        // Usa _authState.update para evitar problemas de concorrência
        _authState.update { (it as AuthState.FormState).copy(isSearchingAddress = true) }
        repository.getAddressSuggestions(street, city, state).onEach { result ->
            if (result is Resource.Success) {
                val data = result.data ?: emptyList()
                // Atualiza o estado de forma segura
                _authState.update { (it as AuthState.FormState).copy(
                    streetSuggestions = data,
                    isSearchingAddress = false
                )}
            } else {
                _authState.update { (it as AuthState.FormState).copy(isSearchingAddress = false) }
            }
        }.collect()
    }

    /**
     * Only street and neighborhood are taken, and a null neighborhood keeps the typed bairro.
     * endereco is set directly here, not through onRegistrationFormFieldChange, so choosing a
     * suggestion does not start a new search.
     */
    fun onStreetSuggestionSelected(suggestion: AddressSuggestion) {
        // 1. Usa _authState.update para garantir que a operação seja segura
        _authState.update { currentState ->
            // 2. Verifica se o estado atual é de formulário
            if (currentState is AuthState.FormState) {
                // 3. Cria a cópia do formulário com os novos dados
                val newStreet = suggestion.street
                val newNeighborhood = suggestion.neighborhood ?: currentState.bairro
                currentState.copy(
                    endereco = newStreet,
                    bairro = newNeighborhood,
                    streetSuggestions = emptyList() // Limpa as sugestões
                )
            } else {
                // Se o estado não for de formulário, retorna o estado inalterado
                currentState
            }
        }
    }

    /**
     * Non-digits are stripped first. "50.030-230" becomes "50030230", which has 8 digits and goes
     * on; a 7-digit input returns silently. A new call is ignored while a lookup is Loading, but
     * it is allowed once the state is Success or Error.
     */
    fun buscarCep(cep: String) {
        val cleanedCep = cep.filter { it.isDigit() }
        if (cleanedCep.length != 8) return
        val currentState = _authState.value as? AuthState.FormState
        if (currentState?.cepLookupState is CepLookupState.Loading) return

        // Every emission, including Loading, becomes the new cepLookupState. If the state has
        // stopped being FormState, results are dropped.
        repository.buscarEnderecoPorCepPublico(cleanedCep).onEach { result ->
            _authState.update { s ->
                if(s is AuthState.FormState) {
                    val newCepState = when(result) {
                        is Resource.Loading -> CepLookupState.Loading
                        is Resource.Success -> CepLookupState.Success(result.data!!)
                        is Resource.Error -> CepLookupState.Error(result.message ?: "Erro ao buscar CEP")
                    }
                    s.copy(cepLookupState = newCepState)
                } else {
                    s
                }
            }
        }.launchIn(viewModelScope)
    }
    /**
     * Copies the street, neighborhood, city and state from the CEP response, keeping each typed
     * value the response leaves null. numero, complemento and cep are not touched. The lookup
     * state goes back to Idle so the same result is not handled twice.
     */
    fun onCepResultHandled(cepData: CepResponse) {
        if (_authState.value !is AuthState.FormState) return
        _authState.update { currentState ->
            val form = currentState as AuthState.FormState
            form.copy(
                cepLookupState = CepLookupState.Idle,
                endereco = cepData.logradouro ?: form.endereco,
                bairro = cepData.bairro ?: form.bairro,
                cidade = cepData.cidade ?: form.cidade,
                estado = cepData.uf ?: form.estado
            )
        }
    }

    /**
     * Sets the lookup back to Idle without copying any address data, for example after an error
     * has been shown.
     */
    fun clearCepState() {
        if (_authState.value !is AuthState.FormState) return
        _authState.update {
            val form = it as AuthState.FormState
            form.copy(cepLookupState = CepLookupState.Idle)
        }
    }

    /**
     * Checks run in order: required fields, then password length. The first failure sets
     * errorMessage and returns. tipoTransporte, placaVeiculo and complemento are not required.
     * Example: all fields filled with senha "abc12" (5 characters) gets the six-character message.
     */
    fun registrar() {
        val currentState = _authState.value as? AuthState.FormState ?: return

        // "Portão de qualidade" para validar campos preenchidos
        if (currentState.nome.isBlank() || currentState.email.isBlank() || currentState.telefone.isBlank() ||
            currentState.senha.isBlank() || currentState.documentoUri == null ||
            currentState.cep.isBlank() || currentState.endereco.isBlank() ||
            currentState.numero.isBlank() || currentState.bairro.isBlank() ||
            currentState.cidade.isBlank() || currentState.estado.isBlank()) {
            _authState.update { s -> (s as? AuthState.FormState)?.copy(errorMessage = "Todos os campos, incluindo endereço e documento, são obrigatórios.") ?: s }
            return
        }

        if (currentState.senha.length < 6) {
            _authState.update { s -> (s as? AuthState.FormState)?.copy(errorMessage = "A senha deve ter no mínimo 6 caracteres.") ?: s }
            return
        }

        // Sets the loading flag and clears any earlier address error before geocoding. The
        // currentState snapshot from the start of registrar is used throughout, so edits made
        // while geocoding runs are not sent.
        _authState.update { s -> (s as? AuthState.FormState)?.copy(isLoading = true, addressValidationError = null) ?: s }

        // Geocoding makes blocking network calls, so it runs on IO. The registration call is
        // switched back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val geocoder = GeocoderNominatim("RotaLivre Entregador Android App")
                geocoder.setService("https://nominatim.openstreetmap.org/")
                // Example query: "Rua A, 10, Centro, Recife, PE, Brazil". Only one result is asked
                // for.
                val preciseAddressString = "${currentState.endereco}, ${currentState.numero}, ${currentState.bairro}, ${currentState.cidade}, ${currentState.estado}, Brazil"

                // Tenta encontrar o endereço completo primeiro
                val preciseResults = geocoder.getFromLocationName(preciseAddressString, 1)!!

                // Any match at all accepts the typed address. The match's content is not compared
                // with the form before registration is sent.
                if (preciseResults.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        proceedWithRegistrationApiCall(currentState)
                    }
                } else {
                    // The fallback leaves out the number and state and asks for up to five
                    // matches. Each suggestion keeps the number the user typed.
                    val broaderAddressString = "${currentState.endereco}, ${currentState.bairro}, ${currentState.cidade}, Brazil"
                    val suggestionResults = geocoder.getFromLocationName(broaderAddressString, 5)!!

                    if (suggestionResults.isNotEmpty()) {
                        // Matches with no street are dropped, so addressSuggestions can be an
                        // empty, non-null list.
                        val suggestions = suggestionResults.mapNotNull { parseAddressToSuggestion(it!!, currentState.numero) }
                        _authState.update { s ->
                            (s as? AuthState.FormState)?.copy(isLoading = false, addressSuggestions = suggestions)
                                ?: s
                        }
                    } else {

                        // cidade, estado and cep are kept. Only the street, number and
                        // neighborhood are cleared for re-entry.
                        _authState.update { s ->
                            (s as? AuthState.FormState)?.copy(
                                isLoading = false,
                                addressValidationError = "Endereço não encontrado. Por favor, verifique os dados e tente novamente.",
                                endereco = "", numero = "", bairro = ""
                            )
                                ?: s
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown inside the try, including while geocoding, ends here. The
                // form fields are kept and only the loading flag and the message change.
                _authState.update { s ->
                    (s as? AuthState.FormState)?.copy(
                        isLoading = false,
                        addressValidationError = "Falha na comunicação ao validar endereço. Verifique sua conexão."
                    ) ?: s
                }
            }
        }
    }
    /**
     * Builds a display label such as "Rua X, 10 - Centro, Recife - PE". A missing part becomes "",
     * so with no subLocality the label is "Rua X, 10 - , Recife - PE". City falls back to
     * subAdminArea.
     */
    private fun parseAddressToSuggestion(address: Address, originalNumber: String): SuggestedAddress? {
        val street = address.thoroughfare ?: return null
        val neighborhood = address.subLocality ?: ""
        val city = address.locality ?: address.subAdminArea ?: ""
        val state = address.adminArea ?: ""
        val postalCode = address.postalCode ?: ""
        return SuggestedAddress("$street, $originalNumber - $neighborhood, $city - $state", street, originalNumber, neighborhood, city, state, postalCode)
    }

    /**
     * Overwrites every address field, including cep with its digits only. Setting
     * addressSuggestions to null closes the list. Nothing is sent from here: registrar has to run
     * again, and it then geocodes the chosen address.
     */
    fun onAddressSuggestionSelected(suggestion: SuggestedAddress) {
        _authState.update { currentState ->
            if (currentState is AuthState.FormState) {
                val newStreet = suggestion.street
                val newNumber = suggestion.number
                val newNeighborhood = suggestion.neighborhood
                val newCity = suggestion.city
                val newState = suggestion.state
                val newCep = suggestion.postalCode.filter { it.isDigit() }
                currentState.copy(
                    addressSuggestions = null,
                    endereco = newStreet,
                    numero = newNumber,
                    bairro = newNeighborhood,
                    cidade = newCity,
                    estado = newState,
                    cep = newCep
                )
            } else {
                currentState
            }
        }
    }

    /**
     * Unlike the cast-based handlers, a state that is not FormState is returned unchanged through
     * the labelled return.
     */
    fun onSuggestionDialogDismissed() {
        // O usuário cancelou a seleção: limpa as sugestões e os campos de endereço
        _authState.update {
            val form = it as? AuthState.FormState ?: return@update it
            form.copy(
                isLoading = false,
                addressSuggestions = null,
                endereco = "",
                numero = "",
                bairro = ""
            )
        }
    }
    /**
     * Clears both kinds of message and the loading flag, and keeps all address fields.
     */
    fun onAddressErrorDialogDismissed() {
        // Se o AuthState não for um FormState, não faz nada
        if (_authState.value !is AuthState.FormState) return

        _authState.update { currentState ->
            val form = currentState as AuthState.FormState
            form.copy(isLoading = false, errorMessage = null, addressValidationError = null)
        }
    }

    /**
     * Reached only after validation, so documentoUri is non-null here. Success does not leave
     * FormState: it sets registrationSuccessMessage for the screen to read. Error puts the
     * repository message, or a default, into errorMessage.
     */
    private fun proceedWithRegistrationApiCall(currentState: AuthState.FormState) {

        repository.registrar(
            currentState.nome,
            currentState.email,
            currentState.telefone,
            currentState.senha,
            currentState.tipoTransporte,
            currentState.placaVeiculo,
            currentState.documentoUri!!,
            currentState.cep,
            currentState.endereco,
            currentState.numero,
            currentState.complemento,
            currentState.bairro,
            currentState.cidade,
            currentState.estado
        ).onEach { resource ->
            // Atualiza o estado com o sucesso ou erro do cadastro
            _authState.update { s ->
                if (s is AuthState.FormState) {
                    // Loading keeps isLoading true, so the flag set before geocoding stays on
                    // until the repository finishes.
                    when (resource) {
                        is Resource.Loading -> s.copy(isLoading = true)
                        is Resource.Success -> s.copy(isLoading = false, registrationSuccessMessage = "Cadastro enviado com sucesso! Aguarde a aprovação.")
                        is Resource.Error -> s.copy(isLoading = false, errorMessage = resource.message ?: "Ocorreu um erro desconhecido.")
                    }
                } else {
                    s
                }
            }
        }.launchIn(viewModelScope)
    }
}
