/*
 * Drives the courier profile screen: it loads the stored profile into an editable form, looks up
 * addresses by postal code, and saves the edited address and PIX key. All screen state lives in
 * one StateFlow of ProfileUiState, changed only by copy inside update, while one-off navigation
 * goes through a Channel exposed as a Flow. Loading starts from init. Saving runs a required-field
 * check, then a geocoding lookup on the IO dispatcher, and sends the repository update only when
 * that lookup returns a match. Any repository error whose message says the user is unauthorized
 * clears auth data and emits a login navigation event.
 */
package br.com.jaltania.entregador.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.model.EntregadorProfile
import br.com.jaltania.entregador.data.model.User
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.osmdroid.bonuspack.location.GeocoderNominatim

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val authManager: AuthManager,
    private val repository: EntregadorRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * Default rendezvous Channel: send suspends until the screen collects, and receiveAsFlow hands
     * each event to a single collector so it is not replayed.
     */
    private val _navigationEvent = Channel<ProfileNavigationEvent>()
    val navigationEvent: Flow<ProfileNavigationEvent> = _navigationEvent.receiveAsFlow()

    init {
        // Runs once per ViewModel instance, so the profile is fetched only when the ViewModel is
        // first created.
        loadUserProfile()
    }

    private fun loadUserProfile() {
        repository.getProfile().onEach { result ->
            when (result) {
                is Resource.Loading -> {
                    _uiState.update { it.copy(isLoading = true) }
                }
                is Resource.Success -> {
                    val profile = result.data
                    // A user exists only when the profile is non-null; a missing name or email
                    // becomes an empty string rather than null.
                    val user = profile?.let { User(it.idUsuario, it.nome ?: "", it.email ?: "") }
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            user = user,
                            profile = profile,
                            // Popula os campos do formulário
                            cep = profile?.cep ?: "",
                            endereco = profile?.endereco ?: "",
                            numero = profile?.numero ?: "",
                            complemento = profile?.complemento ?: "",
                            bairro = profile?.bairro ?: "",
                            cidade = profile?.cidade ?: "",
                            estado = profile?.estado ?: "",
                            chavePix = profile?.dadosBancariosPix ?: ""
                        )
                    }
                }
                is Resource.Error -> {
                    // Case-insensitive substring match on the message. The state update below
                    // still runs, so the error text is set while the logout and navigation proceed
                    // in their own coroutine.
                    if (result.message?.contains("Não autorizado", ignoreCase = true) == true) {
                        viewModelScope.launch {
                            authManager.clearAuthData()
                            _navigationEvent.send(ProfileNavigationEvent.NavigateToLogin)
                        }
                    }
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }.launchIn(viewModelScope)
    }

    fun buscarCep(cep: String) {
        // Strips formatting before validating, e.g. "01310-100" becomes "01310100" (8 digits) and
        // is looked up, while "0131" returns without touching cepState.
        val cleanCep = cep.filter { it.isDigit() }
        if (cleanCep.length != 8) return

        repository.buscarEnderecoPorCep(cleanCep).onEach { result ->
            val newCepState = when (result) {
                is Resource.Loading -> CepLookupState.Loading
                is Resource.Success -> CepLookupState.Success(result.data!!)
                is Resource.Error -> {
                    if (result.message?.contains("Não autorizado", ignoreCase = true) == true) {
                        viewModelScope.launch {
                            authManager.clearAuthData()
                            _navigationEvent.send(ProfileNavigationEvent.NavigateToLogin)
                        }
                    }
                    // Falls back to a generic lookup message when the error carries none.
                    CepLookupState.Error(result.message ?: "Erro ao buscar CEP")
                }
            }
            // Each emission replaces cepState, so the UI sees Loading, then Success or Error.
            _uiState.update { it.copy(cepState = newCepState) }
        }.launchIn(viewModelScope)
    }

    fun clearCepState() {
        // Resets the lookup result so the UI can stop showing it.
        _uiState.update { it.copy(cepState = CepLookupState.Idle) }
    }

    /**
     * Defaults read the current state at call time, so onProfileChange(numero = "12") changes only
     * numero and keeps every other field.
     */
    fun onProfileChange(
        cep: String = _uiState.value.cep,
        endereco: String = _uiState.value.endereco,
        numero: String = _uiState.value.numero,
        complemento: String = _uiState.value.complemento,
        bairro: String = _uiState.value.bairro,
        cidade: String = _uiState.value.cidade,
        estado: String = _uiState.value.estado,
        chavePix: String = _uiState.value.chavePix
    ) {
        _uiState.update {
            it.copy(
                cep = cep, endereco = endereco, numero = numero, complemento = complemento,
                bairro = bairro, cidade = cidade, estado = estado, chavePix = chavePix
            )
        }
    }

    fun saveProfile() {
        // Snapshot taken once; edits made after this point are not part of this save.
        val currentState = _uiState.value

        // Valida campos obrigatórios
        if (currentState.cep.isBlank() || currentState.endereco.isBlank() || currentState.numero.isBlank() || currentState.bairro.isBlank() || currentState.cidade.isBlank() || currentState.estado.isBlank() || currentState.chavePix.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Todos os campos de endereço e a chave PIX são obrigatórios para continuar.") }
            return
        }

        _uiState.update { it.copy(isLoading = true) }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Valida o endereço por geocodificação via Nominatim
                val enderecoCompleto = "${currentState.endereco}, ${currentState.numero}, ${currentState.bairro}, ${currentState.cidade}, ${currentState.estado}, Brazil"

                // A new geocoder is built for each save.
                val geocoder = GeocoderNominatim("ExampleCourier Android App")
                geocoder.setService("https://nominatim.openstreetmap.org/")

                // Asks for at most one match; a non-empty result is treated as the address being
                // valid.
                val enderecos = geocoder.getFromLocationName(enderecoCompleto, 1)!!

                if (enderecos.isNotEmpty()) {
                    // Starts the repository update from the main dispatcher; its collection then
                    // runs in viewModelScope.
                    withContext(Dispatchers.Main) {
                        proceedWithProfileUpdate(currentState)
                    }
                } else {
                    // MutableStateFlow.update is atomic, so it can be called from the IO thread.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Não foi possível validar o endereço. Verifique os dados e tente novamente."
                        )
                    }
                }
            } catch (e: Exception) {
                // Every exception from the lookup, not only network failures, is reported with
                // this connection message and clears isLoading.
                _uiState.update { it.copy(isLoading = false, errorMessage = "Falha na comunicação ao validar endereço. Verifique sua conexão.") }
            }
        }
    }

    private fun proceedWithProfileUpdate(currentState: ProfileUiState) {
        val profileToSave = EntregadorProfile(
            currentState.user?.id ?: 0,
            null,
            null,
            null,
            currentState.cep,
            currentState.endereco,
            currentState.numero,
            currentState.complemento,
            currentState.bairro,
            currentState.cidade,
            currentState.estado,
            currentState.chavePix
        )

        repository.updateProfile(profileToSave).onEach { result ->
            when (result) {
                is Resource.Loading -> _uiState.update { it.copy(isLoading = true) }
                is Resource.Success -> {
                    // The completed flag is set in its own coroutine, so isSaved may be observed
                    // before the flag is persisted; leaving the screen does not cancel the write.
                    viewModelScope.launch {
                        withContext(NonCancellable) { authManager.setProfileCompleted(true) } // Marca perfil como completo
                    }
                    // isSaved is the signal the screen can react to after a successful save.
                    _uiState.update { it.copy(isLoading = false, isSaved = true) }
                }
                is Resource.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }.launchIn(viewModelScope)
    }

    fun clearError() {
        // Clears only the message; isLoading and isSaved are left as they are.
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun logout() {
        viewModelScope.launch {
            // NonCancellable lets the clearing finish even if viewModelScope is cancelled
            // mid-call; no navigation event is sent from here.
            withContext(NonCancellable) { authManager.clearAuthData() }
        }
    }
}
