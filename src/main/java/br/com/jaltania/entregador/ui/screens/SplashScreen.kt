/*
 * Shows a centred spinner until both the login and profile-completion flows have produced a value,
 * then navigates to the dashboard, profile completion or login. Both flows are collected with null
 * as the starting value. The effect restarts whenever either value changes. Navigation also
 * removes the splash entry from the back stack.
 */
package br.com.jaltania.entregador.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import br.com.jaltania.entregador.ui.Screen
import br.com.jaltania.entregador.ui.SplashViewModel

@Composable
fun SplashScreen(
    navController: NavController,
    viewModel: SplashViewModel = hiltViewModel()
) {
    val isLoggedIn by viewModel.isLoggedIn.collectAsStateWithLifecycle(initialValue = null)
    val isProfileComplete by viewModel.isProfileComplete.collectAsStateWithLifecycle(initialValue = null)

    LaunchedEffect(isLoggedIn, isProfileComplete) {
        // Navigate only once both states have been loaded
        if (isLoggedIn != null && isProfileComplete != null) {
            // For example, logged in with an incomplete profile leads to ProfileCompletion, while
            // logged out leads to Login whatever the profile value is.
            val route = when {
                isLoggedIn == true && isProfileComplete == true -> Screen.Dashboard.route
                isLoggedIn == true && isProfileComplete == false -> Screen.ProfileCompletion.route
                else -> Screen.Login.route
            }
            navController.navigate(route) {
                // inclusive = true also pops the splash screen, so Back does not return here.
                popUpTo(Screen.Splash.route) { inclusive = true }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
