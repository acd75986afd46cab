/*
 * Shows a small spinner only while the form's CEP lookup is Loading and renders nothing otherwise.
 */
package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.jaltania.entregador.ui.screens.profile.CepLookupState

/**
 * The form state is fixed at construction, and each composition rereads its cepLookupState.
 */
class CepLoadingIndicator(
    private val formState: AuthState.FormState,
) {
    @Composable
    operator fun invoke() {
        if (formState.cepLookupState is CepLookupState.Loading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp))
        }
    }
}
