/*
 * Plain value holder pairing a display string with the address's separate parts.
 */
package br.com.jaltania.entregador.ui.screens.auth

data class SuggestedAddress(
    val displayAddress: String,
    val street: String,
    val number: String,
    val neighborhood: String,
    val city: String,
    val state: String,
    val postalCode: String
)
