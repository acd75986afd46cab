package br.com.jaltania.entregador

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The start: MainActivity under Robolectric (the host here) with the stub server of stubs/server
 * running. Prints the texts of the screen the app reaches and saves a screenshot of it to
 * start-screen.png in the build folder. Run: build/mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Listening on the port of API_BASE_URL lets the app's requests reach the stub without
        // changing the base URL.
        val server = StubServer.start(URI(BuildConfig.API_BASE_URL).port)
        // The finally block stops the server even when the wait times out or the screenshot fails.
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                // The splash shows only a spinner; the next screen has texts.
                compose.waitUntil(15_000) { screenTexts().isNotEmpty() }
                compose.waitForIdle()
                println("Tela alcançada:\n" + screenTexts().joinToString("\n") { "  $it" })
                // The system property start.screenshot overrides the output path.
                val png = File(System.getProperty("start.screenshot", "target/start-screen.png"))
                png.parentFile?.mkdirs()
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // The bitmap matches the decor view's size. NATIVE graphics mode is what makes
                    // draw() produce real pixels. PNG is lossless, so the quality 100 has no
                    // effect.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Captura da tela: ${png.absolutePath}")
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Walks each root's semantics tree level by level. ifEmpty { null } ends the sequence at the
     * first empty level. Both static and editable text are collected.
     */
    private fun screenTexts(): List<String> =
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { node ->
                    (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }) +
                        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
                }
                .toList()
        }
}
