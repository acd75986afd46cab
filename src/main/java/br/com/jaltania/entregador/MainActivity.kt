/*
 * Hosts the whole app in one Compose navigation graph inside a Material theme. MainActivity only
 * sets the content. AppNavHost owns the nav controller and gets MainViewModel through Hilt, then
 * reacts to that view model's login flag while routes switch screens.
 */
package br.com.jaltania.entregador

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import br.com.jaltania.entregador.ui.MainViewModel
import br.com.jaltania.entregador.ui.Screen
import br.com.jaltania.entregador.ui.screens.SplashScreen
import br.com.jaltania.entregador.ui.screens.auth.LoginScreen
import br.com.jaltania.entregador.ui.screens.auth.RegistrationScreen
import br.com.jaltania.entregador.ui.screens.dashboard.DashboardScreen
import br.com.jaltania.entregador.ui.screens.financial.FinancialScreen
import br.com.jaltania.entregador.ui.screens.profile.ProfileScreen
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                AppNavHost()
            }
        }
    }
}

/**
 * Every route of Screen, the splash first. When the stored session is cleared (logout, expired
 * session, rejected token) the user is taken back to Login from wherever they are.
 */
@Composable
fun AppNavHost(mainViewModel: MainViewModel = hiltViewModel()) {
    val navController = rememberNavController()
    // Null stands for not yet known, so nothing is redirected before the first stored value
    // arrives; collection pauses while the activity is below the started state.
    val isLoggedIn by mainViewModel.isLoggedIn.collectAsStateWithLifecycle(initialValue = null)

    // Runs again on every change of isLoggedIn and checks whichever route is current at that
    // moment.
    LaunchedEffect(isLoggedIn) {
        val route = navController.currentDestination?.route
        // Only an explicit false triggers a redirect. A null route, before the graph has any
        // destination, is left alone as well.
        if (isLoggedIn == false && route != null &&
            route !in listOf(Screen.Splash.route, Screen.Login.route, Screen.Register.route)) {
            // popUpTo(0) clears the entire back stack, so Back from Login cannot return to a
            // signed-in screen.
            navController.navigate(Screen.Login.route) { popUpTo(0) }
        }
    }

    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) { SplashScreen(navController) }
        composable(Screen.Login.route) { LoginScreen(navController) }
        composable(Screen.Register.route) {
            // On success the registration entry is popped, returning to whichever screen opened
            // it.
            RegistrationScreen(onRegistrationSuccess = { navController.popBackStack() })
        }
        // Both profile routes show the same screen; the flag tells it whether a new profile is
        // being completed or an existing one edited.
        composable(Screen.ProfileCompletion.route) { ProfileScreen(navController, isCompletingProfile = true) }
        composable(Screen.Profile.route) { ProfileScreen(navController, isCompletingProfile = false) }
        composable(Screen.Dashboard.route) { DashboardScreen(navController) }
        composable(Screen.Financial.route) { FinancialScreen(navController) }
    }
}
