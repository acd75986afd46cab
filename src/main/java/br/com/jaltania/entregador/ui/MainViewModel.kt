/*
 * Passes AuthManager's login-state flow through to the UI unchanged, so collectors see exactly the
 * values it emits.
 */
package br.com.jaltania.entregador.ui

import androidx.lifecycle.ViewModel
import br.com.jaltania.entregador.data.manager.AuthManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class MainViewModel @Inject constructor(
    authManager: AuthManager
) : ViewModel() {
    /**
     * Nullable, so collectors can tell null apart from a true or false answer.
     */
    val isLoggedIn: Flow<Boolean?> = authManager.isLoggedIn
}
