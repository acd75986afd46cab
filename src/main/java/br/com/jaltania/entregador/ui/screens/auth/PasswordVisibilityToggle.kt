/*
 * Renders an icon button that reflects and toggles password visibility through a MutableState the
 * caller owns. The icon and description are both read from that state, so changing it recomposes
 * the toggle.
 */
package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector

class PasswordVisibilityToggle(
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val visibilityIcon: ImageVector = if (passwordVisible.value) {
            Icons.Filled.Visibility
        } else {
            Icons.Filled.VisibilityOff
        }
        // The description names the action a click performs, the opposite of the current state:
        // when visible it reads "Ocultar senha".
        val description = if (passwordVisible.value) "Ocultar senha" else "Mostrar senha"

        // remember without keys builds the click handler once and keeps it across recompositions,
        // holding the state object rather than its value.
        IconButton(onClick = remember { PasswordVisibilityClick(passwordVisible) }) {
            PasswordVisibilityIconContent(visibilityIcon, description)
        }
    }
}
