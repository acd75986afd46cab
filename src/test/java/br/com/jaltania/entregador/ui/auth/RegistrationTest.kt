/*
 * Walks the registration form of MainActivity, with the stub server receiving the new courier.
 * Fields are found by their label and scrolled into view before typing. informarCep moves the
 * Compose clock ten seconds on so that a delayed lookup runs, then waits for the street it fills
 * in. The document picker is answered by handing the GET_CONTENT request a temp file as its
 * result. Each test then checks the screen reached and, where a courier is created, its record in
 * the stub's state.
 */
package br.com.jaltania.entregador.ui.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.campo
import br.com.jaltania.entregador.waitForText
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Scrolls before typing, since lower fields of the form may be off screen.
     */
    private fun digitar(label: String, texto: String) = compose.campo(label).performScrollTo().performTextInput(texto)

    private fun esperarValor(label: String, texto: String) = compose.waitUntil(10_000) {
        // Matches a text field carrying both the label and the value, so the same text in another
        // field does not count.
        compose.onAllNodes(hasSetTextAction() and hasText(label) and hasText(texto)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun clicar(texto: String) = compose.onNodeWithText(texto).performScrollTo().performClick()

    private fun abrirCadastro(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Não tem conta? Cadastre-se")
        compose.onNodeWithText("Não tem conta? Cadastre-se").performClick()
        compose.waitForText("Criar Conta")
        return scenario
    }

    private fun informarCep(cep: String, rua: String) {
        digitar("CEP (apenas números)", cep)
        // Moves the Compose clock past any delay before the lookup starts.
        compose.mainClock.advanceTimeBy(10_000)
        esperarValor("Endereço (Rua e Nº, presumido)", rua)
    }

    private fun preencher(scenario: ActivityScenario<MainActivity>, numero: String, documento: Boolean) {
        digitar("Nome Completo", "Ana Costa")
        digitar("Email", "ana@teste.com")
        digitar("Telefone (com DDD)", "11988887777")
        digitar("Senha (mín. 6 caracteres)", "segredo1")
        informarCep("05435000", "Rua Harmonia")
        digitar("Número", numero)
        if (documento) {
            clicar("Anexar Documento (CNH/Certificado)")
            val arquivo = File.createTempFile("cnh", ".pdf").apply { writeText("%PDF-1.4 CNH") }
            scenario.onActivity {
                // peek leaves the request queued. The form must have opened exactly one
                // GET_CONTENT picker.
                val pedido = shadowOf(it).peekNextStartedActivityForResult().intent
                assertEquals(Intent.ACTION_GET_CONTENT, pedido.action)
                // The picker answers with a file uri, as if the user had chosen the temp file.
                shadowOf(it).receiveResult(pedido, Activity.RESULT_OK, Intent().setData(Uri.fromFile(arquivo)))
            }
            compose.waitForText("Documento selecionado.")
        }
        clicar("Finalizar Cadastro")
    }

    @Test
    fun cepPreencheEnderecoESugestaoDeRuaTrocaRuaEBairro() {
        abrirCadastro().use {
            informarCep("01310100", "Avenida Paulista")
            esperarValor("Bairro", "Bela Vista")
            esperarValor("Cidade", "São Paulo")
            esperarValor("Estado (UF)", "SP")
            compose.campo("Endereço (Rua e Nº, presumido)").performTextClearance()
            compose.campo("Endereço (Rua e Nº, presumido)").performTextInput("Augusta")
            // Runs the main looper half a second so the street search after typing can complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.waitForText("Rua Augusta - Cerqueira César, São Paulo - SP")
            compose.onNodeWithText("Rua Augusta - Cerqueira César, São Paulo - SP").performClick()
            esperarValor("Endereço (Rua e Nº, presumido)", "Rua Augusta")
            esperarValor("Bairro", "Cerqueira César")
        }
    }

    @Test
    fun enderecoExatoCadastraComDocumentoEVoltaAoLogin() {
        abrirCadastro().use {
            preencher(it, "100", documento = true)
            compose.waitForText("Acesse sua conta", timeoutMillis = 20_000)
            val novo = backend.server.state().getAsJsonArray("entregadores").map { e -> e.asJsonObject }
                .first { e -> e["email"].asString == "ana@teste.com" }
            assertEquals("Rua Harmonia", novo["endereco"].asString)
            // The stored size equals the length of the text written to the temp file, so the whole
            // file was uploaded.
            assertEquals("%PDF-1.4 CNH".length, novo["documento"].asJsonObject["tamanho"].asInt)
        }
    }

    @Test
    fun enderecoAchadoSoNaRuaAbreSugestoesEEscolhaPreencheOFormulario() {
        abrirCadastro().use {
            // With number 5000 the address is found only at street level, so suggestions open
            // instead of the registration finishing.
            preencher(it, "5000", documento = true)
            compose.waitForText("Sugestões de Endereço", timeoutMillis = 20_000)
            compose.onNodeWithText("Rua Harmonia, 5000 - Vila Madalena, São Paulo - São Paulo").performClick()
            // Choosing the suggestion writes its state name as given into the UF field.
            esperarValor("Estado (UF)", "São Paulo")
            esperarValor("Número", "5000")
            // The courier list keeps its two records, so picking a suggestion only fills the form
            // and creates no account.
            assertEquals(2, backend.server.state().getAsJsonArray("entregadores").size())
        }
    }

    @Test
    fun semDocumentoPedeTodosOsCampos() {
        abrirCadastro().use {
            preencher(it, "100", documento = false)
            // Without a document the form is refused with the all-fields message.
            compose.waitForText("Todos os campos, incluindo endereço e documento, são obrigatórios.")
        }
    }
}
