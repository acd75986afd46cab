package br.com.jaltania.entregador.ui.screens.profile

import br.com.jaltania.entregador.data.model.CepResponse

/**
 * State of one CEP lookup, shared by the profile and registration forms; screens reset it to Idle
 * once a Success or Error has been handled.
 */
sealed interface CepLookupState {
    /**
     * Idle is both the starting state and the state a screen returns to after handling a result.
     */
    object Idle : CepLookupState
    object Loading : CepLookupState
    data class Success(val data: CepResponse) : CepLookupState
    data class Error(val message: String) : CepLookupState
}
