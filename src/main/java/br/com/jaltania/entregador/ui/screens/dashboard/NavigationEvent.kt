/*
 * One-shot navigation events sent from the dashboard view model.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

sealed interface NavigationEvent {
    object NavigateToLogin : NavigationEvent
}
