/*
 * Applies a chosen address suggestion through the view model, then requests focus on the field
 * tied to numeroFocusRequester.
 */
package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.ui.focus.FocusRequester
import br.com.jaltania.entregador.data.api.AddressSuggestion

class StreetSuggestionHandler(
    private val viewModel: AuthViewModel,
    private val numeroFocusRequester: FocusRequester,
) : (AddressSuggestion) -> Unit {
    override fun invoke(suggestion: AddressSuggestion) {
        viewModel.onStreetSuggestionSelected(suggestion)
        // The focus request comes after the view model has handled the suggestion.
        numeroFocusRequester.requestFocus()
    }
}
