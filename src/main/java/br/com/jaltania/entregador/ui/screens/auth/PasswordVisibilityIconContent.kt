/*
 * Draws one icon with the given vector and accessibility description, and nothing else.
 */
package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun PasswordVisibilityIconContent(icon: ImageVector, description: String) {
    Icon(imageVector = icon, contentDescription = description)
}
