/*
 * Exposes the two AuthManager flows the splash screen combines to choose where to go first: login
 * state and profile completeness.
 */
package br.com.jaltania.entregador.ui

import androidx.lifecycle.ViewModel
import br.com.jaltania.entregador.data.manager.AuthManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class SplashViewModel @Inject constructor(
    authManager: AuthManager
) : ViewModel() {
    val isLoggedIn: Flow<Boolean?> = authManager.isLoggedIn
    val isProfileComplete: Flow<Boolean?> = authManager.isProfileComplete
}
