/*
 * Forwards CEP edits to the view model, dropping any input longer than nine characters.
 */
package br.com.jaltania.entregador.ui.screens.auth

class CepFieldChange(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(cep: String) {
        if (cep.length <= 9) {
            viewModel.onRegistrationFormFieldChange(cep = cep)
        }
    }
}
