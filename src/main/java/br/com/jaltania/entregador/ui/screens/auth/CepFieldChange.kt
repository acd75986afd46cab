package br.com.jaltania.entregador.ui.screens.auth

class CepFieldChange(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Accepts at most 9 characters, room for a formatted CEP with hyphen.
        if (it.length <= 9) {
            viewModel.onRegistrationFormFieldChange(cep = it)
        }
    }
}
