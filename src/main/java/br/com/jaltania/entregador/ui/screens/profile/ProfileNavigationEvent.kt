/*
 * Navigation requests that ProfileScreen collects; NavigateToLogin is the only one.
 */
package br.com.jaltania.entregador.ui.screens.profile

sealed interface ProfileNavigationEvent {
    object NavigateToLogin : ProfileNavigationEvent
}
