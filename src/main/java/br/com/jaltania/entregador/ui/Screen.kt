/*
 * Lists the navigation destinations, each holding the route string used to navigate to it.
 */
package br.com.jaltania.entregador.ui

/**
 * Being sealed, a when over Screen can cover every destination.
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash_screen")
    object Login : Screen("login_screen")
    object ProfileCompletion : Screen("profile_completion_screen")
    object Dashboard : Screen("dashboard_screen")
    object Profile : Screen("profile_screen")
    object Register : Screen("register_screen")
    object Financial : Screen("financial_screen")
}
