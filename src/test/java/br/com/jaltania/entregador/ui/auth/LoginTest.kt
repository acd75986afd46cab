/*
 * Exercises the login screen of MainActivity through Compose semantics against the stub server.
 * Each test types into the fields found by their labels, presses Entrar, and then checks the
 * screen or message that follows. Successful logins also check the FCM token the stub recorded for
 * the courier. One test uses segurarPreferencias to hold the preference store's writer, checking
 * that the app does not leave the login screen before the session is stored.
 */
package br.com.jaltania.entregador.ui.auth

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.segurarPreferencias
import br.com.jaltania.entregador.waitForText
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun entrar(email: String, senha: String) {
        compose.waitForText("Entrar")
        // Blank values are skipped, so calling this with empty strings presses the button on
        // untouched fields.
        if (email.isNotEmpty()) compose.onNode(hasSetTextAction() and hasText("E-mail")).performTextInput(email)
        if (senha.isNotEmpty()) compose.onNode(hasSetTextAction() and hasText("Senha")).performTextInput(senha)
        compose.onNodeWithText("Entrar").performClick()
    }

    /**
     * Null when the courier's record has no token or holds JSON null.
     */
    private fun fcmToken(id: Int = 1) = backend.registro("entregadores", id)["fcm_token"]?.takeIf { !it.isJsonNull }?.asString

    @Test
    fun loginVaiParaDashboardERegistraODispositivo() {
        ActivityScenario.launch(MainActivity::class.java).use {
            entrar("entregador@teste.com", "senha123")
            compose.waitForText("Painel do Entregador")
            val token = FirebaseMessaging.getInstance().token.result
            // The main looper is idled inside the wait so the work that sends the token can run.
            // The wait ends when the stub holds the same token the app gets from Firebase.
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); fcmToken() == token }
        }
    }

    @Test
    fun perfilIncompletoSaiDoLoginSoComASessaoGuardada() {
        // Holds the login's session save back.
        val liberar = segurarPreferencias()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                entrar("novo@teste.com", "senha123")
                compose.waitUntil(10_000) {
                    // The matcher reads as (Entrar and enabled) or the profile prompt. The wait
                    // ends once the stub has a session and the screen shows either the login ready
                    // again or the profile screen.
                    backend.server.state().getAsJsonObject("sessoes").size() > 0 &&
                        compose.onAllNodes(hasText("Entrar") and isEnabled() or hasText("Complete seu perfil"))
                            .fetchSemanticsNodes().isNotEmpty()
                }
                // Taken while the save is still held back: the profile screen must not be showing
                // yet.
                val saiuSemSessao = compose.onAllNodes(hasText("Complete seu perfil")).fetchSemanticsNodes().isNotEmpty()
                liberar()
                // Once the save is released, the app moves on and shows the user's name.
                compose.waitForText("Nina Souza")
                assertFalse(saiuSemSessao)
                compose.onNodeWithText("Complete seu perfil").assertExists()
                val token = FirebaseMessaging.getInstance().token.result
                compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); fcmToken(2) == token }
            }
        } finally {
            // Completing the deferred a second time has no effect, so this call only matters when
            // the test failed before the release above.
            liberar()
        }
    }

    @Test
    fun camposVaziosESenhaErradaMostramAMensagem() {
        ActivityScenario.launch(MainActivity::class.java).use {
            entrar("", "")
            compose.waitForText("E-mail e senha são obrigatórios.")
            entrar("entregador@teste.com", "errada")
            compose.waitForText("E-mail ou senha inválidos.")
        }
    }
}
