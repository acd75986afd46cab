/*
 * Forwards each edit unchanged to the view model as the registration form's endereco field.
 */
package br.com.jaltania.entregador.ui.screens.auth

class LogradouroFieldChange(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(logradouro: String) {
        viewModel.onRegistrationFormFieldChange(endereco = logradouro)
    }
}
