package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.runtime.MutableState

/**
 * A function object that can be handed over as a click handler. It reads the state each time, so
 * it always flips the current value.
 */
class PasswordVisibilityClick(
    private val passwordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Flips between showing and hiding the password.
        passwordVisible.value = !passwordVisible.value
    }
}
