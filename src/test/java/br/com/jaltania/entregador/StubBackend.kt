package br.com.jaltania.entregador

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.manager.dataStore
import br.com.jaltania.entregador.data.model.AuthResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.URI
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import stubserver.StubServer

/**
 * Runs the stub server of stubs/server on the port BuildConfig points the app at, with a fresh
 * seeded state and no stored session, around each test.
 */
class StubBackend : ExternalResource() {
    lateinit var server: StubServer

    /**
     * Built anew on every read, each time from the application context.
     */
    val authManager get() = AuthManager(ApplicationProvider.getApplicationContext())

    override fun before() {
        // The port comes from API_BASE_URL, so the app's own client reaches the stub with no URL
        // override.
        server = StubServer.start(URI(BuildConfig.API_BASE_URL).port)
        // Cleared once the server is up, so every test starts logged out whatever an earlier test
        // saved.
        runBlocking { authManager.clearAuthData() }
    }

    override fun after() {
        server.stop()
    }

    /** Logs in at the stub and stores the session, as a finished login leaves it. */
    fun entrar(email: String = "entregador@teste.com", senha: String = "senha123"): AuthResponse {
        val body = Gson().toJson(mapOf("email" to email, "senha" to senha)).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(BuildConfig.API_BASE_URL + "auth/login").post(body).build()
        // The body is read inside use, so the response is closed. A reply without a body throws
        // here.
        val json = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        val auth = Gson().fromJson(json, AuthResponse::class.java)
        // Saved before returning, so an activity launched next starts already logged in.
        runBlocking { authManager.saveAuthData(auth) }
        return auth
    }

    /** The record with this id in one of the stub's collections ("entregadores", "pedidos", ...). */
    fun registro(colecao: String, id: Int): JsonObject =
        server.state().getAsJsonArray(colecao).map { it.asJsonObject }.first { it["id"].asInt == id }

    /** Posts to a stub-only endpoint, moving an order as a restaurant or operator would. */
    fun stub(path: String, json: String) {
        // Stub-only routes sit beside the API. For example, a base ending ".../api/" plus
        // "pedidos/101/status" gives ".../stub/pedidos/101/status".
        val url = BuildConfig.API_BASE_URL.replace("/api/", "/stub/") + path
        val request = Request.Builder().url(url).post(json.toRequestBody("application/json".toMediaType())).build()
        // The response is closed unread, and its status is not checked.
        OkHttpClient().newCall(request).execute().close()
    }
}

fun ComposeTestRule.campo(label: String) = onNode(hasSetTextAction() and hasText(label))

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/**
 * Holds the preference store's writer until the returned function is called: DataStore runs one
 * edit at a time, so the app's own edits queue behind this one.
 */
fun segurarPreferencias(): () -> Unit {
    val segurando = CompletableDeferred<Unit>()
    val liberar = CompletableDeferred<Unit>()
    // GlobalScope keeps the edit running after this returns. The block completes segurando, then
    // suspends until liberar completes.
    GlobalScope.launch { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { segurando.complete(Unit); liberar.await() } }
    // Returns only once the edit is inside its block, so the writer is already held when the
    // caller goes on.
    runBlocking { segurando.await() }
    // Completing an already completed deferred does nothing, so the returned function may be
    // called twice.
    return { liberar.complete(Unit) }
}
