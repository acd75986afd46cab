/*
 * Runs the courier panel of MainActivity against the stub server, starting from a session stored
 * by StubBackend.entrar. Each test goes online through the toggle and accepts an order found in
 * the polled list. It then carries that order through pickup, payment, cancellation and return,
 * batch delivery with proof, route and chat, or session expiry. The panel refreshes on a 5 s poll
 * and shows snackbars over its buttons. So the helpers move the main looper or the Compose clock
 * on while waiting, and press buttons through their semantics. Changes a restaurant or operator
 * would make are posted to the stub's own endpoints, and each step is checked against the stub's
 * records.
 */
package br.com.jaltania.entregador.ui.dashboard

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.waitForText
import br.com.jaltania.entregador.util.LocationSharer
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun pedido(id: Int) = backend.registro("pedidos", id)

    /**
     * Reads the stub's record on each check, so it waits on the server's status and not on the
     * screen.
     */
    private fun esperarStatus(id: Int, status: String) =
        compose.waitUntil(10_000) { pedido(id)["status"].asString == status }

    /** The payment the stub recorded for the order at pickup or delivery ends up confirmed. */
    private fun esperarPagamentoRecebido(id: Int) = compose.waitUntil(10_000) {
        backend.server.state().getAsJsonArray("pagamentos").map { it.asJsonObject }
            .any { it["id_pedido"].asInt == id && it["status"].asString == "recebido" }
    }

    /** Lets the 5 s panel polling run on virtual time until the text shows. */
    private fun esperarPolling(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** A message queues behind the snackbars still showing, so the compose clock is moved on while waiting. */
    private fun esperarMensagem(text: String) = compose.waitUntil(10_000) {
        compose.mainClock.advanceTimeBy(500)
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun clicar(text: String) = compose.onNodeWithText(text).performClick()

    /** The panel's buttons sit where the snackbar shows, so they are pressed through their semantics. */
    private fun clicarNoPainel(text: String) =
        compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    private fun digitarEConfirmar(text: String) {
        // onNode fails if more than one text field is on screen, so this is meant for an open
        // dialog with a single field.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        clicar("Confirmar")
    }

    private fun aceitar(restaurante: String) {
        esperarPolling(restaurante)
        // The order list is lazy, so it is scrolled to the restaurant before the Aceitar button
        // beside it can be found.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(restaurante))
        // The sibling match picks that order's Aceitar among the several shown.
        compose.onNode(hasText("Aceitar") and hasAnySibling(hasText(restaurante))).performScrollTo().performClick()
    }

    private fun ficarOnline() {
        // Granted before the toggle, because the toggle starts the location service and that
        // service stops itself without this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.waitForText("Financeiro")
        compose.onNode(isToggleable()).performClick()
        // nextStartedService takes the recorded start off the queue, so the check after going
        // offline sees the next start.
        assertEquals("ACTION_START_LOCATION_SERVICE", shadowOf(app).nextStartedService.action)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, for the title
    fun entregaUnicaColetaComPagamentoCancelamentoEDevolucao() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            ficarOnline()
            val titulo = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills the list with the title's layout. One line means the title
            // does not wrap.
            compose.onNodeWithText("Painel do Entregador").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(titulo) }
            assertEquals(1, titulo.single().lineCount)
            aceitar("Pizzaria Bella Napoli")
            compose.waitForText("Entrega aceita!")
            compose.waitForText("CONFIRMEI A RETIRADA")

            clicarNoPainel("CONFIRMEI A RETIRADA")
            compose.waitForText("Pagamento da entrega")
            clicar("Confirmar recebimento")
            // Confirming payment at pickup records it as received and moves order 101 to en route.
            esperarPagamentoRecebido(101)
            assertEquals("em_rota_de_entrega", pedido(101)["status"].asString)

            esperarPolling("CANCELAR PEDIDO")
            clicarNoPainel("CANCELAR PEDIDO")
            digitarEConfirmar("Cliente ausente")
            // Cancelling only asks: the status becomes solicitando_cancelamento and the typed
            // reason is stored.
            esperarStatus(101, "solicitando_cancelamento")
            assertEquals("Cliente ausente", pedido(101)["motivo_cancelamento"].asString)

            // The stub approves the return as an operator would, and the panel learns of it on its
            // next poll.
            backend.stub("pedidos/101/status", """{"status":"retorno_aprovado"}""")
            esperarPolling("FINALIZAR CORRIDA")
            clicarNoPainel("FINALIZAR CORRIDA")
            digitarEConfirmar("0000")
            // 0000 is refused with the return-code message, and the button is pressed again for
            // the right code.
            esperarMensagem("Código de devolução inválido.")
            clicarNoPainel("FINALIZAR CORRIDA")
            digitarEConfirmar("4321")
            // 4321 is accepted as the return code and the order ends as returned.
            esperarStatus(101, "devolvido")

            compose.onNode(isToggleable()).performClick()
            compose.waitForText("Você está offline. Fique online para receber entregas.")
            // Going offline sends the stop action to the location service.
            assertEquals("ACTION_STOP_LOCATION_SERVICE", shadowOf(app).nextStartedService.action)
        }
    }

    @Test
    fun loteComCodigoErradoComprovanteEPagamentoNaEntrega() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            ficarOnline()
            // This restaurant's offer is a batch: accepting assigns order 103 to courier 1 along
            // with 102.
            aceitar("Sushi Yama")
            compose.waitForText("Lote aceito!")
            compose.waitForText("Entrega em andamento")
            assertEquals(1, pedido(103)["id_entregador"].asInt)

            backend.stub("pedidos/102/status", """{"status":"pronto_para_coleta"}""")
            // Both orders of the batch are made ready, so a single pickup confirmation takes them
            // both.
            backend.stub("pedidos/103/status", """{"status":"pronto_para_coleta"}""")
            esperarPolling("CONFIRMEI A RETIRADA")
            clicarNoPainel("CONFIRMEI A RETIRADA")
            esperarStatus(103, "em_rota_de_entrega")

            esperarPolling("ENTREGUE (PRÓXIMO)")
            clicarNoPainel("ENTREGUE (PRÓXIMO)")
            digitarEConfirmar("0000")
            // The wrong code leaves the dialog open, so the right code is typed into the same
            // field.
            compose.waitForText("Código de entrega inválido.")
            digitarEConfirmar("2468")

            compose.waitForText("Comprovante de entrega")
            val foto = Uri.parse("content://comprovantes/foto.jpg")
            // Registered before the picker is answered, so the upload can read the three bytes.
            shadowOf(app.contentResolver).registerInputStream(foto, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            clicar("Escolher arquivo")
            scenario.onActivity {
                val escolha = shadowOf(it).nextStartedActivityForResult.intent
                shadowOf(it).receiveResult(escolha, Activity.RESULT_OK, Intent().setData(foto))
            }
            clicar("Enviar")
            esperarStatus(102, "entregue")
            // Three is the size of the registered stream, so the whole photo reached the stub.
            assertEquals(3, pedido(102)["comprovante"].asJsonObject["tamanho"].asInt)

            esperarPolling("ENTREGUE")
            // The last order of the batch shows ENTREGUE and collects its payment on delivery.
            clicarNoPainel("ENTREGUE")
            digitarEConfirmar("1357")
            compose.waitForText("Pagamento da entrega")
            clicar("Confirmar recebimento")
            esperarPagamentoRecebido(103)
            assertEquals("entregue", pedido(103)["status"].asString)
        }
    }

    @Test
    fun rotaComCacheEChatDuranteAEntrega() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            ficarOnline()
            aceitar("Pizzaria Bella Napoli")
            compose.waitForText("CONFIRMEI A RETIRADA")

            LocationSharer.updateLocation(GeoPoint(-23.55052, -46.63331))
            // The first fix leads to a route request, shown as a distance summary.
            compose.waitForText(" km • ", substring = true)
            assertEquals(1, backend.server.routeRequests())
            // The second fix is about 4 m north and 2 m east of the first. The route is not
            // requested again, so the count stays at one.
            LocationSharer.updateLocation(GeoPoint(-23.55048, -46.63329))
            compose.waitForIdle()
            assertEquals(1, backend.server.routeRequests())

            clicarNoPainel("Chat")
            compose.waitForText("Nenhuma mensagem ainda.")
            val campo = compose.onNode(hasSetTextAction())
            // A blank message keeps Enviar disabled.
            campo.performTextReplacement("   ")
            compose.onNodeWithText("Enviar").assertIsNotEnabled()
            campo.performTextReplacement("Estou no restaurante")
            clicar("Enviar")
            compose.waitForText("Estou no restaurante")
            // The stub stored exactly one message on the order.
            assertEquals(1, pedido(101).getAsJsonArray("mensagens").size())
        }
    }

    @Test
    fun sessaoMostraContagemRenovaEExpiraParaLogin() {
        backend.entrar()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Financeiro")
            // Thirty minutes of main looper time bring up the warning with ten seconds left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
            compose.waitForText("Sua sessão será encerrada em 10 segundos.")
            clicar("Renovar")
            compose.waitUntil { compose.onAllNodes(hasText("Sessão expirando")).fetchSemanticsNodes().isEmpty() }

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
            compose.waitForText("Sessão expirando")
            // Eleven seconds run past the ten-second countdown, so the app returns to login and
            // the stored token is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            compose.waitForText("Entrar")
            assertNull(runBlocking { backend.authManager.getAuthToken() })
        }
    }
}
