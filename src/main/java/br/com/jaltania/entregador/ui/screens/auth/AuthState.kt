/*
 * Models the auth screens' states as one sealed hierarchy: three plain states (idle, loading,
 * error), a success result, and a form snapshot that holds the register fields together with
 * address lookup progress.
 */
package br.com.jaltania.entregador.ui.screens.auth

import android.net.Uri
import br.com.jaltania.entregador.data.api.AddressSuggestion
import br.com.jaltania.entregador.data.model.AuthResponse
import br.com.jaltania.entregador.ui.screens.profile.CepLookupState

/**
 * Because the interface is sealed, a Kotlin `when` over AuthState can list every subtype and needs
 * no else branch.
 */
sealed interface AuthState {
    /**
     * Idle and Loading are singleton objects that carry no data, so every use refers to the same
     * instance.
     */
    object Idle : AuthState

    object Loading : AuthState

    /**
     * The message has no default, so every Error must be built with text to show.
     */
    data class Error(
        val message: String,
    ) : AuthState

    /**
     * Both fields default to null, so Success() with no arguments is valid and callers must handle
     * a missing response or message.
     */
    data class Success(
        val data: AuthResponse? = null,
        val message: String? = null,
    ) : AuthState

    // Holds UI state for the Register screen
    data class FormState(
        val isLoading: Boolean = false,
        val registrationSuccessMessage: String? = null,
        val errorMessage: String? = null,
        // --- Address lookup fields ---
        val cepLookupState: CepLookupState = CepLookupState.Idle,
        val addressValidationError: String? = null,
        val addressSuggestions: List<SuggestedAddress>? = null,
        val isSearchingAddress: Boolean = false,
        val streetSuggestions: List<AddressSuggestion> = emptyList(),
        // --- Registration form fields ---
        val nome: String = "",
        val email: String = "",
        val telefone: String = "",
        val senha: String = "",
        val tipoTransporte: String = "moto",
        val placaVeiculo: String = "",
        val documentoUri: Uri? = null,
        val cep: String = "",
        val endereco: String = "",
        val numero: String = "",
        val complemento: String = "",
        val bairro: String = "",
        val cidade: String = "",
        val estado: String = "",
    ) : AuthState
}
