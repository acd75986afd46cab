package br.com.jaltania.entregador.ui.screens.profile

import br.com.jaltania.entregador.data.model.EntregadorProfile
import br.com.jaltania.entregador.data.model.User

/**
 * Snapshot of the profile form; the text fields start empty and are filled from the loaded
 * profile.
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val user: User? = null,
    val profile: EntregadorProfile? = null,
    val cep: String = "",
    val endereco: String = "",
    val numero: String = "",
    val complemento: String = "",
    val bairro: String = "",
    val cidade: String = "",
    val estado: String = "",
    val chavePix: String = "",
    val cepState: CepLookupState = CepLookupState.Idle,
    val errorMessage: String? = null,
    val isSaved: Boolean = false
)
