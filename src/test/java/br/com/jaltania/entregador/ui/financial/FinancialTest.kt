/*
 * Robolectric UI tests of the financial screen, run against the StubBackend server. Each test goes
 * through abrirFinanceiro, which signs in, starts MainActivity, opens the Financeiro tab and waits
 * for the balance before running its steps. List items are reached through naLista, which keeps
 * scrolling until the item has loaded. Results are checked both on screen and in the server's
 * records through pagamento.
 */
package br.com.jaltania.entregador.ui.financial

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinancialTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The scenario is closed as soon as bloco returns, so every step and check that needs the
     * screen must run inside bloco.
     */
    private fun abrirFinanceiro(bloco: () -> Unit) {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Perfil")
            compose.onNodeWithText("Financeiro").performClick()
            // Waiting for the comma-formatted balance, R$ 37,50, means the financial data has
            // arrived before bloco starts.
            compose.waitForText("R$ 37,50")
            bloco()
        }
    }

    /** Scrolls the screen's list to the node, waiting for it to arrive from the server. */
    private fun naLista(matcher: SemanticsMatcher) = compose.onNode(matcher).also {
        // performScrollToNode throws while no list item matches yet, so the failure is swallowed
        // and retried for up to ten seconds; onNode is lazy, so the returned interaction resolves
        // the node only when it is used.
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess
        }
    }

    /**
     * Button labels repeat across rows, so the label is paired with a sibling text that belongs to
     * a single row, e.g. Detalhes next to Pizzaria Bella Napoli.
     */
    private fun botao(text: String, irmao: String) = naLista(hasText(text) and hasAnySibling(hasText(irmao)))

    /**
     * Reads the payment straight from the stub server's state, so checks see what the app actually
     * sent.
     */
    private fun pagamento(id: Int) = backend.registro("pagamentos", id)

    @Test
    fun mostraSaldoListasEPendenciasDoRestaurante() = abrirFinanceiro {
        naLista(hasText("Burger do Bairro"))
        naLista(hasText("bonus - R$ 5.00"))
        naLista(hasText("R$ 50.00 - pago"))
        botao("Detalhes", "Pizzaria Bella Napoli").performClick()
        compose.waitForText("Pendências - Pizzaria Bella Napoli")
        compose.waitForText("Pedido #90 - entrega")
        compose.waitForText("Pedido #91 - bonus")
    }

    @Test
    fun saqueEntraNoHistoricoESaqueRecusadoMostraAMensagem() = abrirFinanceiro {
        // The first tap has an empty PIX key field, which only brings up the prompt awaited below.
        val solicitar = naLista(hasText("Solicitar saque") and hasClickAction())
        solicitar.performClick()
        compose.waitForText("Informe a chave PIX para o saque.")
        compose.mainClock.advanceTimeBy(4_000)

        compose.onNode(hasSetTextAction() and hasText("Chave PIX")).performTextInput("carlos@pix.com.br")
        solicitar.performClick()
        compose.waitForText("Saque solicitado com sucesso!")
        // The whole balance of 37.50 becomes a pending withdrawal, and the balance shown drops to
        // R$ 0,00.
        naLista(hasText("R$ 37.50 - pendente"))
        naLista(hasText("R$ 0,00"))
        compose.mainClock.advanceTimeBy(4_000)

        naLista(hasText("Solicitar saque") and hasClickAction()).performClick()
        compose.waitForText("Saldo insuficiente para saque.")
        // The refused request must not be stored: the server's saques array must hold exactly 2
        // entries.
        assertEquals(2, backend.server.state().getAsJsonArray("saques").size())
    }

    @Test
    fun confirmarENegarPagamentoMudamNoServidor() = abrirFinanceiro {
        botao("Confirmar", "bonus - R$ 5.00").performClick()
        // The app's change reaches the server later, so the record is polled rather than read
        // once.
        compose.waitUntil(10_000) { pagamento(502)["status"].asString == "recebido" }
        botao("Negar", "entrega - R$ 8.50").performClick()
        compose.waitUntil(10_000) { pagamento(501)["status"].asString == "negado" }
        assertEquals("entrega", pagamento(501)["tipo_negacao"].asString)
        assertEquals("pendente", pagamento(503)["status"].asString)

        // Only the third restaurant's pending delivery is left to receive.
        naLista(hasText("A receber dos restaurantes"))
        compose.waitUntil(10_000) {
            // Compares the whole list of matching labels in order, so any leftover or extra total
            // keeps the wait going until the ten-second limit fails the test.
            compose.onAllNodes(hasText("Entregas: R$ ", substring = true) or hasText("Bônus: R$ ", substring = true))
                .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].single().text } ==
                listOf("Entregas: R$ 6.00", "Bônus: R$ 0.00")
        }
    }
}
