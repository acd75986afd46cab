/*
 * Checks the courier repository end to end against the stub server, built from the same factory
 * functions the Hilt component would call instead of through injection. Each test collects a
 * call's Flow through resultado, which requires exactly one Loading emission followed by one
 * outcome. StubBackend seeds the stub's state and clears any stored session before each test. So
 * the login test must save the returned session itself before the panel call can be authorised.
 * Documentos is registered as a content provider so that the document upload can read a file name
 * and a MIME type.
 */
package br.com.jaltania.entregador.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.network.SessionCookieJar_Factory
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.data.repository.EntregadorRepositoryImpl_Factory
import br.com.jaltania.entregador.di.NetworkModule_ProvideAuthInterceptorFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideBaseUrlFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideGsonFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideLoggingInterceptorFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideOkHttpClientFactory
import br.com.jaltania.entregador.di.NetworkModule_ProvideRetrofitFactory
import br.com.jaltania.entregador.util.Resource
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The provider behind a document GetContent hands over: its name and type. */
class Documentos : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every uri reports image/jpeg, which the upload test then expects to find as the document's
     * content_type.
     */
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Any query gets one row with only the display name column, so a reader of the name gets
     * cnh.jpg whatever projection it asks for.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("cnh.jpg")) }
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
}

/** The repository as the Hilt component wires it (NetworkModule's factories), against the stub. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @get:Rule
    val backend = StubBackend()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The interceptor, logging interceptor and cookie jar are passed in the provider's parameter
     * order. Both AuthManagers here and in StubBackend are built on the application context, which
     * is how a session saved in a test can authorise the repository's later calls.
     */
    private val repository: EntregadorRepository by lazy {
        val gson = NetworkModule_ProvideGsonFactory.provideGson()
        val client = NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(
            NetworkModule_ProvideAuthInterceptorFactory.provideAuthInterceptor(AuthManager(context)),
            NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor(),
            SessionCookieJar_Factory.newInstance(context)
        )
        val retrofit = NetworkModule_ProvideRetrofitFactory.provideRetrofit(
            NetworkModule_ProvideBaseUrlFactory.provideBaseUrl(), client, gson
        )
        val api = NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory.provideJaltaNiaApiServiceEntregador(retrofit)
        EntregadorRepositoryImpl_Factory.newInstance(api, gson, context)
    }

    /** The final Resource of a call, after checking it emitted Loading first and then one result. */
    private fun <T> Flow<Resource<T>>.resultado(): Resource<T> = runBlocking {
        val emitidos = toList()
        // Exactly two emissions: a flow that emits a second Loading, or a result followed by an
        // error, fails here instead of being hidden behind its last value.
        assertEquals(2, emitidos.size)
        assertTrue(emitidos[0] is Resource.Loading)
        emitidos[1]
    }

    @Test
    fun loginGuardadoAutorizaAsChamadas() {
        val login = repository.login("entregador@teste.com", "senha123").resultado()
        assertTrue(login is Resource.Success)
        // The login result is stored by hand, because the panel call below needs a stored session
        // to be authorised.
        runBlocking { backend.authManager.saveAuthData(login.data!!) }

        val painel = repository.getPainelData().resultado()
        assertTrue(painel.message, painel is Resource.Success)
        // The balance is compared as the string 37.50, the stub's seeded value for this courier.
        assertEquals("37.50", painel.data!!.stats.saldoDisponivel)
    }

    @Test
    fun errosTrazemOTextoDoServidor() {
        val login = repository.login("entregador@teste.com", "errada").resultado()
        assertTrue(login is Resource.Error)
        // The message is the server's own text for a wrong password, not a generic client message.
        assertEquals("E-mail ou senha inválidos.", login.message)

        val painel = repository.getPainelData().resultado()
        assertTrue(painel is Resource.Error)
        // No session was saved in this test, so the panel call is refused and its message is the
        // server's text.
        assertEquals("Não autorizado", painel.message)
    }

    @Test
    fun cadastroEnviaODocumentoAoServidor() {
        val uri = Uri.parse("content://teste.documentos/doc-1")
        // The authority must match the uri's host, so the resolver sends the name and type queries
        // to Documentos. The bytes come from the stream registered on the next line.
        Robolectric.setupContentProvider(Documentos::class.java, "teste.documentos")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4, 5)))
        val cadastro = repository.registrar(
            "Ana Lima", "ana@teste.com", "11999990000", "senha123", "moto", "ABC1D23", uri,
            "05435-000", "Rua Harmonia", "100", "", "Vila Madalena", "São Paulo", "SP"
        ).resultado()
        assertTrue(cadastro.message, cadastro is Resource.Success)

        // single also fails if registration created more than one courier with this e-mail.
        val ana = backend.server.state().getAsJsonArray("entregadores").map { it.asJsonObject }
            .single { it.get("email").asString == "ana@teste.com" }
        assertEquals("Rua Harmonia", ana.get("endereco").asString)
        val documento = ana.getAsJsonObject("documento")
        assertEquals("cnh.jpg", documento.get("nome_arquivo").asString)
        assertEquals("image/jpeg", documento.get("content_type").asString)
        // The stored content is the Base64 form of the five bytes registered above, so the whole
        // stream was read and sent.
        assertEquals("AQIDBAU=", documento.get("conteudo_base64").asString)
    }
}
