/*
 * Launches MainActivity under Robolectric against StubBackend and waits for the text that marks
 * where the splash should lead: Entrar for Login, Financeiro for the dashboard and Complete seu
 * perfil for profile completion. Each test prepares the session through backend.entrar before
 * launch, or leaves it empty.
 */
package br.com.jaltania.entregador

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts from MainActivity, and the splash leads by the stored session. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun semSessaoVaiParaLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Entrar")
        }
    }

    @Test
    fun sessaoComPerfilCompletoVaiParaDashboard() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Financeiro")
        }
    }

    @Test
    fun perfilIncompletoVaiParaCompletarPerfil() {
        backend.entrar("novo@teste.com")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Complete seu perfil")
        }
    }

    @Test
    fun sessaoApagadaVoltaParaLogin() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Financeiro")
            // The session is cleared while the app is running, with no relaunch, so the test
            // expects the app to notice and return to Login.
            runBlocking { backend.authManager.clearAuthData() }
            compose.waitForText("Entrar")
        }
    }
}
