/*
 * Shows a sign-up form for a courier account and sends every edit, lookup and submit to
 * AuthViewModel, drawing only what its authState holds. The form is drawn only while authState is
 * a FormState. A LaunchedEffect keyed on that state turns one-off fields into side effects: a
 * success message, CEP lookup results and errors, and address validation errors. Separate dialogs
 * appear while the address validation error, the general error message or the address suggestions
 * are non-null. The snackbar host, the coroutine scope and the focus requesters are created once
 * and shared by the effects, the dialogs and the fields.
 */
package br.com.jaltania.entregador.ui.screens.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.jaltania.entregador.data.api.AddressSuggestion
import br.com.jaltania.entregador.ui.screens.profile.CepLookupState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistrationScreen(
    onRegistrationSuccess: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // emissions made while the screen is in the background are not seen one by one; the latest
    // value is read on return.
    val authState by viewModel.authState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Each focus target is created once with remember, so a requester keeps the same instance
    // across recompositions and stays attached to the field whose modifier uses it.
    val numeroFocusRequester = remember { FocusRequester() }
    val nomeFocusRequester = remember { FocusRequester() }
    val enderecoFocusRequester = remember { FocusRequester() }
    val cepFocusRequester = remember { FocusRequester() }

    var passwordVisible by remember { mutableStateOf(false) }
    // Coroutines in this scope belong to the composition rather than to any keyed effect, so a
    // restart of the authState effect does not cancel them.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, this runs once when the screen enters composition and puts the cursor in the
    // name field.
    LaunchedEffect(Unit) {
        nomeFocusRequester.requestFocus()
    }

    // Keyed on authState, this restarts whenever a state unequal to the previous one is emitted,
    // and the running block is cancelled at that point.
    LaunchedEffect(authState) {
        when (val state = authState) {
            is AuthState.FormState -> {
                // showSnackbar suspends until the snackbar is dismissed or times out, so
                // onRegistrationSuccess runs only after the message has been shown.
                state.registrationSuccessMessage?.let {
                    snackbarHostState.showSnackbar(it)
                    onRegistrationSuccess()
                }

                if (state.addressValidationError != null && state.endereco.isBlank()) {
                    // The focus request is launched in the screen scope with a short delay instead
                    // of running inline, so it is not lost if the state changes and this effect
                    // restarts.
                    scope.launch {
                        delay(100)
                        enderecoFocusRequester.requestFocus()
                    }
                }

                // A CEP result is handed back to the view model and then the address field gets
                // focus; an error is shown in the screen's scope and cleared at once, so the next
                // emission does not show it again.
                when (val cepState = state.cepLookupState) {
                    is CepLookupState.Success -> {
                        // The address field is focused right after the lookup data is passed back.
                        viewModel.onCepResultHandled(cepState.data)
                        enderecoFocusRequester.requestFocus()
                    }
                    is CepLookupState.Error -> {
                        // The snackbar is launched in the screen scope because clearCepState emits
                        // a new state, which restarts this effect; a snackbar shown directly here
                        // would be cancelled by that restart.
                        scope.launch { snackbarHostState.showSnackbar(cepState.message) }
                        viewModel.clearCepState()
                    }
                    else -> { /* No-op */ }
                }
            }
            is AuthState.Error -> {
                // This snackbar runs in the effect's own coroutine, so a new authState cancels it.
                snackbarHostState.showSnackbar(message = state.message)
            }
            else -> { /* No-op */ }
        }
    }

    // GetContent hands back null when the picker is closed without a choice, and that null is
    // passed on unchanged as documentoUri.
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri: Uri? ->
            viewModel.onRegistrationFormFieldChange(documentoUri = uri)
        }
    )

    if (authState is AuthState.FormState) {
        // authState is a delegated property, so Kotlin cannot smart-cast it after the is-check and
        // the explicit cast is needed; any other state draws nothing at all.
        val state = authState as AuthState.FormState

        // onRetry is also the dialog's dismiss request, so tapping outside behaves like pressing
        // retry. The address field is focused again only when it is empty.
        if (state.addressValidationError != null) {
            AddressValidationErrorDialog(
                errorMessage = state.addressValidationError,
                onRetry = {
                    viewModel.onAddressErrorDialogDismissed()
                    if (state.endereco.isBlank()) {
                        scope.launch {
                            delay(100)
                            enderecoFocusRequester.requestFocus()
                        }
                    }
                }
            )
        }
        if (state.errorMessage != null) {
            // Dismissing this dialog calls the same view model handler as the address validation
            // dialog.
            RegistrationErrorDialog(
                errorMessage = state.errorMessage,
                onDismiss = { viewModel.onAddressErrorDialogDismissed() }
            )
        }
        // The dialog stays open while addressSuggestions is non-null, even for an empty list.
        // Cancelling it returns focus to the address field after a short delay.
        if (state.addressSuggestions != null) {
            AddressSuggestionDialog(
                suggestions = state.addressSuggestions,
                onSuggestionSelected = { viewModel.onAddressSuggestionSelected(it) },
                onDismiss = {
                    viewModel.onSuggestionDialogDismissed()
                    scope.launch {
                        delay(100)
                        enderecoFocusRequester.requestFocus()
                    }
                }
            )
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Criar Conta") },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { paddingValues ->
            LaunchedEffect(state.cep) {
                // A CEP is complete at 8 characters; the effect is keyed on state.cep, so any edit
                // before the 10-second wait ends cancels this coroutine and the lookup never runs.
                // Only a CEP left unchanged at 8 characters for 10 seconds triggers
                // buscarCep.
                if (state.cep.length == 8) {
                    delay(10000)
                    viewModel.buscarCep(state.cep)
                }
            }

            // Scaffold insets are applied before the 16 dp inner padding, and the scroll lets the
            // long form be reached on short screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                OutlinedTextField(
                    value = state.nome,
                    onValueChange = { viewModel.onRegistrationFormFieldChange(nome = it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(nomeFocusRequester),
                    label = { Text("Nome Completo") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = state.email,
                    onValueChange = { viewModel.onRegistrationFormFieldChange(email = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Email") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = state.telefone,
                    onValueChange = { viewModel.onRegistrationFormFieldChange(telefone = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Telefone (com DDD)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Password visibility is local to this composable rather than part of the view
                // model state, so it starts hidden again whenever the screen re-enters
                // composition.
                OutlinedTextField(
                    value = state.senha,
                    onValueChange = { viewModel.onRegistrationFormFieldChange(senha = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Senha (mín. 6 caracteres)") },
                    trailingIcon = {
                        val image = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                        IconButton(onClick = { passwordVisible = !passwordVisible }) { Icon(imageVector = image, contentDescription = "Toggle password visibility") }
                    },
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

                Text("Seu Endereço", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(8.dp))

                // The value returned by CepFieldChange(viewModel) handles every edit here. The
                // trailing spinner appears only while a CEP lookup is Loading.
                OutlinedTextField(
                    value = state.cep,
                    onValueChange = CepFieldChange(viewModel),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(cepFocusRequester),
                    label = { Text("CEP (apenas números)") },
                    trailingIcon = {
                        if (state.cepLookupState is CepLookupState.Loading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Spacer(modifier = Modifier.height(12.dp))

                // The focus requester is applied to the autocomplete field's outer Box. Street
                // suggestions come from state.streetSuggestions, and the handler built for a
                // selection also receives the number field's requester.
                AddressAutocompleteField(
                    value = state.endereco,
                    onValueChange = LogradouroFieldChange(viewModel),
                    suggestions = state.streetSuggestions,
                    onSuggestionSelected = StreetSuggestionHandler(viewModel, numeroFocusRequester),
                    modifier = Modifier.focusRequester(enderecoFocusRequester)
                )

                Spacer(modifier = Modifier.height(12.dp))
                // Equal weights split the row width, after the 8 dp gap, evenly between number and
                // complemento.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = state.numero,
                        onValueChange = { viewModel.onRegistrationFormFieldChange(numero = it) },
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(numeroFocusRequester),
                        label = { Text("Número") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(
                        value = state.complemento,
                        onValueChange = { viewModel.onRegistrationFormFieldChange(complemento = it) },
                        modifier = Modifier.weight(1f),
                        label = { Text("Complemento (Opcional)") }
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = state.bairro,
                    onValueChange = { viewModel.onRegistrationFormFieldChange(bairro = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Bairro") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Weights 2:1 give the city two thirds of the width left after the 8 dp gap; on a
                // 300 dp row that is 194 dp for the city and 98 dp for the state.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = state.cidade,
                        onValueChange = { viewModel.onRegistrationFormFieldChange(cidade = it) },
                        modifier = Modifier.weight(2f),
                        label = { Text("Cidade") }
                    )
                    OutlinedTextField(
                        value = state.estado,
                        onValueChange = { viewModel.onRegistrationFormFieldChange(estado = it) },
                        modifier = Modifier.weight(1f),
                        label = { Text("Estado (UF)") }
                    )
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

                Text("Seu Veículo", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(8.dp))
                // The transport type is held as a lowercase string and each button compares
                // against it exactly; a value matching none of the three leaves every button
                // unselected.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = state.tipoTransporte == "moto", onClick = { viewModel.onRegistrationFormFieldChange(tipoTransporte = "moto") })
                    Text("Moto")
                    Spacer(modifier = Modifier.width(16.dp))
                    RadioButton(selected = state.tipoTransporte == "carro", onClick = { viewModel.onRegistrationFormFieldChange(tipoTransporte = "carro") })
                    Text("Carro")
                    Spacer(modifier = Modifier.width(16.dp))
                    RadioButton(selected = state.tipoTransporte == "bicicleta", onClick = { viewModel.onRegistrationFormFieldChange(tipoTransporte = "bicicleta") })
                    Text("Bicicleta")
                }

                // The plate field is shown only for moto and carro. Switching to bicicleta hides
                // it, but this screen does not clear placaVeiculo.
                if (state.tipoTransporte == "moto" || state.tipoTransporte == "carro") {
                    OutlinedTextField(
                        value = state.placaVeiculo,
                        onValueChange = { viewModel.onRegistrationFormFieldChange(placaVeiculo = it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        label = { Text("Placa") }
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                // The picker is launched with the MIME filter application/pdf, so only PDF content
                // is offered.
                Button(onClick = { documentPickerLauncher.launch("application/pdf") }) {
                    Text(if (state.documentoUri == null) "Anexar Documento (CNH/Certificado)" else "Documento Selecionado")
                }
                state.documentoUri?.let {
                    Text(text = "Documento selecionado.", modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary)
                }

                Spacer(modifier = Modifier.height(24.dp))
                // Submitting is blocked while registration is in progress and while a CEP lookup
                // is loading, so the form cannot be sent with address fields about to change.
                Button(
                    onClick = { viewModel.registrar() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading && state.cepLookupState !is CepLookupState.Loading
                ) { Text("Finalizar Cadastro") }

                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
                }
            }
        }
    }
}

/**
 * Shows an address validation error with one action. Both the retry button and a tap outside the
 * dialog call onRetry, so the caller's clearing logic runs whichever the user chooses.
 */
@Composable
fun AddressValidationErrorDialog(errorMessage: String, onRetry: () -> Unit) {
    AlertDialog(
        onDismissRequest = onRetry,
        confirmButton = {
            Button(onClick = onRetry) { Text("Tentar Novamente") }
        },
        title = { Text("Endereço Inválido") },
        text = { Text(errorMessage) }
    )
}

/**
 * Lists address suggestions for the user to pick from. Choosing one only calls
 * onSuggestionSelected, so the dialog stays open until the caller's state stops supplying the
 * list; Cancel and a tap outside both call onDismiss.
 */
@Composable
fun AddressSuggestionDialog(
    suggestions: List<SuggestedAddress>,
    onSuggestionSelected: (SuggestedAddress) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancelar")
            }
        },
        title = { Text("Sugestões de Endereço") },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                Text("Não encontramos o endereço exato. Você quis dizer algum destes?")
                Spacer(modifier = Modifier.height(16.dp))
                LazyColumn(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Each suggestion is a full-width button followed by a divider. The second
                    // line joins neighborhood, city and state as "neighborhood - city/state".
                    items(suggestions) { suggestion ->
                        TextButton(
                            onClick = { onSuggestionSelected(suggestion) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                                Text(suggestion.displayAddress, fontWeight = FontWeight.Bold)
                                Text("${suggestion.neighborhood} - ${suggestion.city}/${suggestion.state}", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    )
}

/**
 * Wraps a text field with a dropdown of street suggestions. Whether the menu is open is local
 * state, while the text and the suggestions come from the caller.
 */
@Composable
fun AddressAutocompleteField(
    value: String,
    onValueChange: (String) -> Unit,
    suggestions: List<AddressSuggestion>,
    onSuggestionSelected: (AddressSuggestion) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each keystroke sets this to true. Focus loss, a menu dismiss request or a selection sets it
    // to false.
    var isDropdownExpanded by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = {
                onValueChange(it)
                isDropdownExpanded = true
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    if (!focusState.isFocused) {
                        // Closing on focus loss keeps the menu from staying open after the user
                        // moves to another field.
                        isDropdownExpanded = false
                    }
                },
            label = { Text("Endereço (Rua e Nº, presumido)") },
            singleLine = true
        )

        // The menu shows only when all three hold. Typing into an empty list or clearing the text
        // hides it without resetting the flag, so it reappears once suggestions arrive for
        // non-blank text.
        DropdownMenu(
            expanded = isDropdownExpanded && suggestions.isNotEmpty() && value.isNotBlank(),
            onDismissRequest = { isDropdownExpanded = false },
            modifier = Modifier.fillMaxWidth(0.9f),
            properties = PopupProperties(focusable = false)
        ) {
            // A pick reports the suggestion to the caller first and then closes the menu.
            suggestions.forEach { suggestion ->
                DropdownMenuItem(
                    text = { Text(suggestion.description) },
                    onClick = {
                        onSuggestionSelected(suggestion)
                        isDropdownExpanded = false
                    }
                )
            }
        }
    }
}

/**
 * Shows a registration failure message. The Ok button and a tap outside both call onDismiss, which
 * the caller uses to clear the message that keeps this dialog shown.
 */
@Composable
fun RegistrationErrorDialog(errorMessage: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss) {
                Text("Ok")
            }
        },
        title = { Text("Falha no Cadastro") },
        text = { Text(errorMessage) }
    )
}
