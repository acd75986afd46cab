/*
 * Shows the email and password form, sends the credentials to AuthViewModel and reflects its
 * state: a spinner while loading, the error text on failure, and navigation once login has
 * succeeded. Navigation waits for two sources, the auth state and MainViewModel's logged-in flag,
 * and fires only when both agree. A second button opens registration.
 */
package br.com.jaltania.entregador.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import br.com.jaltania.entregador.ui.MainViewModel
import br.com.jaltania.entregador.ui.Screen

@Composable
fun LoginScreen(
    navController: NavController,
    viewModel: AuthViewModel = hiltViewModel(),
    mainViewModel: MainViewModel = hiltViewModel()
) {
    val authState by viewModel.authState.collectAsStateWithLifecycle()
    // Null until the flow first emits. Only true lets the effect navigate, so null and false both
    // keep the user here.
    val isLoggedIn by mainViewModel.isLoggedIn.collectAsStateWithLifecycle(initialValue = null)
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // The toggle gets the same state that chooses the visual transformation below, and it is
    // invoked as the password field's trailing icon.
    val passwordToggle = remember { PasswordVisibilityToggle(passwordVisible) }

    // Success comes before the session is saved; the next screens need it stored.
    LaunchedEffect(authState, isLoggedIn) {
        // Copied to a local val so the smart cast to Success works, because a delegated property
        // cannot be smart-cast.
        val state = authState
        // The effect reruns whenever either key changes, so whichever of the two arrives last
        // triggers navigation. A null data counts as an incomplete profile: only isProfileComplete
        // == true leads to the dashboard.
        if (state is AuthState.Success && isLoggedIn == true) {
            // Login leaves the back stack, so Back from the next screen leaves the app.
            val route = if (state.data?.isProfileComplete == true) Screen.Dashboard.route else Screen.ProfileCompletion.route
            navController.navigate(route) {
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Acesse sua conta", style = MaterialTheme.typography.headlineMedium)
        Spacer(modifier = Modifier.height(24.dp))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = senha,
            onValueChange = { senha = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Senha") },
            singleLine = true,
            trailingIcon = { passwordToggle() },
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Disabled only during Loading, so a second request cannot be sent while one is pending.
        // The fields are passed exactly as typed, with no trimming or checks here.
        Button(
            onClick = { viewModel.login(email, senha) },
            modifier = Modifier.fillMaxWidth(),
            enabled = authState !is AuthState.Loading
        ) { Text("Entrar") }

        // Every state other than Loading and Error draws nothing here; Success is handled by the
        // effect above.
        when (val state = authState) {
            is AuthState.Loading -> CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
            is AuthState.Error -> Text(
                text = state.message,
                modifier = Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.error
            )
            else -> { /* No-op */ }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // A plain navigate keeps Login on the back stack, so Back from registration returns here.
        TextButton(onClick = { navController.navigate(Screen.Register.route) }) {
            Text("Não tem conta? Cadastre-se")
        }
    }
}
