/*
 * Shows the courier's profile form from ProfileViewModel's state and routes every edit through
 * onProfileChange, so the view model owns all field values. Typing a CEP with eight digits starts
 * a lookup. An effect handles its result, fills the address fields and then resets the lookup
 * state. Saving sets isSaved, and the effect watching it leaves either to the dashboard or back,
 * depending on isCompletingProfile. Logging out and the NavigateToLogin event both go to Login
 * with the back stack cleared.
 */
package br.com.jaltania.entregador.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import br.com.jaltania.entregador.ui.Screen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavController,
    isCompletingProfile: Boolean,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Collection pauses while the screen is below STARTED, and the latest state is read on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Leaving for Login clears the whole back stack (popUpTo(0) reaches the graph root).
    fun irParaLogin() {
        navController.navigate(Screen.Login.route) {
            popUpTo(0)
        }
    }

    // Keyed on Unit, this collector starts once with the screen and keeps listening for navigation
    // events until the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.navigationEvent.collect { event ->
            when (event) {
                // The event takes the same route as the Sair button, so both leave the screen the
                // same way.
                ProfileNavigationEvent.NavigateToLogin -> irParaLogin()
            }
        }
    }

    // The CEP result is applied to the address fields, then the lookup state is reset so the next
    // emission does not apply it again.
    LaunchedEffect(uiState.cepState) {
        when (val cepState = uiState.cepState) {
            is CepLookupState.Success -> {
                val data = cepState.data
                // Each address field takes the looked-up value only when it is non-null; for
                // example, a response without bairro keeps what was typed. The CEP and number
                // fields are not touched.
                viewModel.onProfileChange(
                    endereco = data.logradouro ?: uiState.endereco,
                    bairro = data.bairro ?: uiState.bairro,
                    cidade = data.cidade ?: uiState.cidade,
                    estado = data.uf ?: uiState.estado
                )
                viewModel.clearCepState()
            }
            is CepLookupState.Error -> {
                val message = cepState.message
                // The message is copied into a local before the state is reset, so the snackbar
                // still has its text.
                scope.launch { snackbarHostState.showSnackbar(message) }
                viewModel.clearCepState()
            }
            else -> { /* No-op */ }
        }
    }

    // The snackbar runs in the screen scope, so clearing the error right away does not cancel it.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.let { message ->
            scope.launch { snackbarHostState.showSnackbar(message) }
            // Clearing right away lets a later error with the same text set the key again and be
            // shown.
            viewModel.clearError()
        }
    }

    // Runs whenever isSaved changes and navigates only when it turns true.
    LaunchedEffect(uiState.isSaved) {
        if (uiState.isSaved) {
            if (isCompletingProfile) {
                // When completing the profile, the completion screen is removed from the back
                // stack, so Back from the dashboard does not return to it.
                navController.navigate(Screen.Dashboard.route) {
                    popUpTo(Screen.ProfileCompletion.route) { inclusive = true }
                }
            } else {
                // Editing an existing profile just returns to the previous screen.
                navController.popBackStack()
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(if (isCompletingProfile) "Complete seu perfil" else "Meu perfil") },
                navigationIcon = {
                    if (!isCompletingProfile) {
                        // Back pops one entry without saving.
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Name and email appear only once the user has loaded.
                uiState.user?.let { user ->
                    Text(user.nome, style = MaterialTheme.typography.titleMedium)
                    Text(user.email, style = MaterialTheme.typography.bodyMedium)
                }

                // The field always updates first. A lookup follows whenever the text holds exactly
                // eight digits, counted apart from other characters. For example, 12345-678 has
                // eight digits and is sent as typed, hyphen included, while a ninth digit stops
                // further lookups.
                OutlinedTextField(
                    value = uiState.cep,
                    onValueChange = {
                        viewModel.onProfileChange(cep = it)
                        if (it.count { c -> c.isDigit() } == 8) viewModel.buscarCep(it)
                    },
                    label = { Text("CEP") },
                    trailingIcon = {
                        if (uiState.cepState is CepLookupState.Loading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The CEP lookup also fills this and the other address fields, and it overwrites
                // what was typed whenever the response has a value.
                OutlinedTextField(
                    value = uiState.endereco,
                    onValueChange = { viewModel.onProfileChange(endereco = it) },
                    label = { Text("Endereço") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The number keyboard is only a hint; the value is stored as whatever text is
                // entered.
                OutlinedTextField(
                    value = uiState.numero,
                    onValueChange = { viewModel.onProfileChange(numero = it) },
                    label = { Text("Número") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = uiState.complemento,
                    onValueChange = { viewModel.onProfileChange(complemento = it) },
                    label = { Text("Complemento") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = uiState.bairro,
                    onValueChange = { viewModel.onProfileChange(bairro = it) },
                    label = { Text("Bairro") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = uiState.cidade,
                    onValueChange = { viewModel.onProfileChange(cidade = it) },
                    label = { Text("Cidade") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = uiState.estado,
                    onValueChange = { viewModel.onProfileChange(estado = it) },
                    label = { Text("Estado") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // This PIX key belongs to the profile and is separate from the one typed on the
                // withdrawal form.
                OutlinedTextField(
                    value = uiState.chavePix,
                    onValueChange = { viewModel.onProfileChange(chavePix = it) },
                    label = { Text("Chave PIX") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Disabled while the view model reports loading, which blocks a second save until
                // the first ends.
                Button(
                    onClick = { viewModel.saveProfile() },
                    enabled = !uiState.isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Salvar")
                }
                // Navigation happens right after logout() returns, without waiting for any result
                // from it.
                OutlinedButton(
                    onClick = {
                        viewModel.logout()
                        irParaLogin()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Sair")
                }
            }

            // Drawn after the form inside the Box, so the spinner overlays it.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}
