/*
 * Robolectric UI tests of profile completion, profile editing, sign-out and a refused token, run
 * against StubBackend. Tests sign in through the backend rule, drive MainActivity with campo and
 * clicar, then check the server's entregadores records and the stored auth data. Where a step
 * saves preferences and then leaves the screen, comEscritaRetida holds the preference writer so
 * the write is still pending when the activity closes. It then releases the writer and waits for
 * the saved state.
 */
package br.com.jaltania.entregador.ui.profile

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.campo
import br.com.jaltania.entregador.segurarPreferencias
import br.com.jaltania.entregador.data.model.AuthResponse
import br.com.jaltania.entregador.data.model.User
import br.com.jaltania.entregador.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Scrolls first because the button may lie below the visible part of the form.
     */
    private fun ComposeTestRule.clicar(text: String) = onNodeWithText(text).performScrollTo().performClick()

    /**
     * Reads a record from the stub server's entregadores table, so assertions see what the app
     * sent.
     */
    private fun entregador(id: Int) = backend.registro("entregadores", id)

    /**
     * Runs [passos] while the preference store's writer is held, so what they save is still queued
     * when the screen is closed; then lets the writer go and waits until [gravado] holds.
     */
    private fun comEscritaRetida(tela: ActivityScenario<MainActivity>, gravado: suspend () -> Boolean, passos: () -> Unit) {
        val liberar = segurarPreferencias()
        try {
            passos()
            tela.close()
        } finally {
            // Released in finally so that a failing step cannot leave the writer held for the
            // tests that follow.
            liberar()
        }
        // The main looper is idled by hand on each poll so that main-thread work queued after the
        // release runs before gravado is checked again; runBlocking lets the suspend check run
        // inside the plain wait lambda.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { gravado() } }
    }

    @Test
    fun completarPerfilSalvaNoServidorEProximoInicioVaiParaDashboard() {
        // This account opens the completion form rather than the dashboard, and its server record
        // is id 2.
        backend.entrar("novo@teste.com")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Complete seu perfil")
            // Typing the CEP makes the form look up and fill in the street, which is awaited
            // before the other fields are typed.
            compose.campo("CEP").performTextInput("05435-000")
            compose.waitForText("Rua Harmonia")
            compose.campo("Número").performTextInput("100")
            compose.campo("Chave PIX").performTextInput("nina@pix.com.br")
            // The save counts as stored once isProfileComplete emits true, which the second launch
            // relies on to skip the form.
            comEscritaRetida(it, { backend.authManager.isProfileComplete.first() }) {
                compose.clicar("Salvar")
                compose.waitForText("Financeiro")
            }
        }
        val nina = entregador(2)
        assertEquals("Rua Harmonia", nina["endereco"].asString)
        assertEquals("Vila Madalena", nina["bairro"].asString)
        assertEquals("100", nina["numero"].asString)
        assertEquals("nina@pix.com.br", nina["dados_bancarios_pix"].asString)
        // A fresh start must go straight to Financeiro, showing that the completed flag outlived
        // the closed activity.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Financeiro")
        }
    }

    @Test
    fun campoObrigatorioEmBrancoEEnderecoNaoEncontradoMostramAMensagem() {
        backend.entrar("novo@teste.com")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Complete seu perfil")
            // The CEP without a hyphen finds the same street as 05435-000 does.
            compose.campo("CEP").performTextInput("05435000")
            compose.waitForText("Rua Harmonia")
            // The address check rejects house number 5000, but the first Salvar is stopped sooner
            // by the blank PIX key.
            compose.campo("Número").performTextInput("5000")
            compose.clicar("Salvar")
            compose.waitForText("Todos os campos de endereço e a chave PIX são obrigatórios para continuar.")
            compose.mainClock.advanceTimeBy(4_000)
            compose.campo("Chave PIX").performTextInput("nina@pix.com.br")
            compose.clicar("Salvar")
            compose.waitForText("Não foi possível validar o endereço. Verifique os dados e tente novamente.")
        }
        // Neither save may reach the server, so the PIX key there is still null.
        assertTrue(entregador(2)["dados_bancarios_pix"].isJsonNull)
    }

    @Test
    fun editarPerfilSalvaEVoltaESairLevaAoLogin() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Perfil")
            compose.onNodeWithText("Perfil").performClick()
            compose.waitForText("Meu perfil")
            compose.waitForText("Avenida Paulista")
            // Replaces the number shown for Avenida Paulista; Salvar returns to Financeiro, so the
            // server record can be checked at once.
            compose.campo("Número").performTextReplacement("1500")
            compose.clicar("Salvar")
            compose.waitForText("Financeiro")
            assertEquals("1500", entregador(1)["numero"].asString)

            compose.onNodeWithText("Perfil").performClick()
            compose.waitForText("Meu perfil")
            // Sign-out is complete once the stored token reads null after the held write is
            // released.
            comEscritaRetida(it, { backend.authManager.getAuthToken() == null }) {
                compose.clicar("Sair")
                compose.waitForText("Entrar")
            }
        }
        assertNull(runBlocking { backend.authManager.getAuthToken() })
    }

    @Test
    fun tokenRecusadoLevaAoLogin() {
        runBlocking {
            // A token the stub server does not know is stored before launch; the app must fall
            // back to the login screen and clear it.
            backend.authManager.saveAuthData(AuthResponse("desconhecido", User(2, "Nina Souza", "novo@teste.com"), false))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Entrar")
        }
        assertNull(runBlocking { backend.authManager.getAuthToken() })
    }
}
