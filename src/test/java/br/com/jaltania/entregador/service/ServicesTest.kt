/*
 * Drives the location and Firebase messaging services under Robolectric against the stub server,
 * checking what reaches the stub's state and the notification manager. The location service gets a
 * dynamic proxy in place of the fused location client. The proxy is injected through the generated
 * members injector after create and before any start command, so the test can fire fixes by hand
 * and see which callback is removed. Uploads finish off the test thread, so esperar polls the
 * stub's records for up to ten seconds. Tests that reach the server log in first through
 * StubBackend.entrar.
 */
package br.com.jaltania.entregador.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.com.jaltania.entregador.StubBackend
import br.com.jaltania.entregador.util.LocationSharer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.RemoteMessage
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule
    val backend = StubBackend()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Stands in for the fused location provider: keeps the callback it is given. */
    private class FakeLocalizacao {
        // Set from the second argument of requestLocationUpdates. It stays null if the service
        // never asks for updates.
        var pedido: LocationCallback? = null
        var removido: LocationCallback? = null
        // Any other client method fails the test with its name, so a new call made by the service
        // shows up at once. Each handled call returns an already completed Task.
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, m, a ->
            when (m.name) {
                "requestLocationUpdates" -> pedido = a[1] as LocationCallback
                "removeLocationUpdates" -> removido = a[0] as LocationCallback
                else -> error(m.name)
            }
            Tasks.forResult<Void>(null)
        } as FusedLocationProviderClient
    }

    private fun carlos() = backend.registro("entregadores", 1)

    private fun esperar(condicao: () -> Boolean) {
        // Ten seconds in nanoseconds. nanoTime is used because it only moves forward, unlike the
        // wall clock.
        val limite = System.nanoTime() + 10_000_000_000
        while (!condicao()) {
            check(System.nanoTime() < limite) { "condição não atingida" }
            Thread.sleep(20)
        }
    }

    /**
     * Injection has to follow create and come before startCommand, because the start command is
     * where the service asks the client for updates.
     */
    private fun servicoDeLocalizacao(fake: FakeLocalizacao) =
        Robolectric.buildService(LocationService::class.java, Intent(LocationService.ACTION_START_LOCATION_SERVICE))
            .create().also { LocationService_MembersInjector.injectFusedLocationClient(it.get(), fake.client) }

    @Test
    fun localizacaoVaiAoServidorEAoPainelEParaAoDesligar() {
        backend.entrar()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Reads the foreground type declared for the service in the manifest, which must be
        // location.
        val tipo = app.packageManager.getServiceInfo(ComponentName(app, LocationService::class.java), 0).foregroundServiceType
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, tipo)
        val fake = FakeLocalizacao()
        val controller = servicoDeLocalizacao(fake).startCommand(0, 1)
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)

        val fix = Location("gps").apply { latitude = -23.5614; longitude = -46.6559 }
        // A fix delivered through the captured callback must be published on LocationSharer's flow
        // at once and also sent to the stub as courier 1's coordinates.
        fake.pedido!!.onLocationResult(LocationResult.create(listOf(fix)))
        assertEquals(GeoPoint(-23.5614, -46.6559), LocationSharer.locationFlow.replayCache.lastOrNull())
        // The latitude may be absent or JSON null until the upload lands, so both count as not
        // yet.
        esperar { carlos().get("latitude")?.takeUnless { it.isJsonNull }?.asDouble == -23.5614 }
        assertEquals(-46.6559, carlos().get("longitude").asDouble, 0.0)

        controller.withIntent(Intent(LocationService.ACTION_STOP_LOCATION_SERVICE)).startCommand(0, 2)
        // The stop must remove the very callback instance that was registered, not just any
        // callback.
        assertSame(fake.pedido, fake.removido)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun semPermissaoNaoPedeLocalizacao() {
        val fake = FakeLocalizacao()
        val controller = servicoDeLocalizacao(fake).startCommand(0, 1)
        // Without the fine location grant the service asks for no updates and stops itself.
        assertNull(fake.pedido)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun tokenVaiAoServidorEMensagensViramNotificacao() {
        backend.entrar()
        val declarado = app.packageManager.resolveService(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0
        )
        // The manifest must route the messaging event intent of this package to this service.
        assertEquals(MyFirebaseMessagingService::class.java.name, declarado?.serviceInfo?.name)
        val servico = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        servico.onNewToken("token-fcm-1")
        esperar { carlos().get("fcm_token")?.takeUnless { it.isJsonNull }?.asString == "token-fcm-1" }

        // The first message carries a notification payload and the second only data with title and
        // body keys; both must become notifications.
        servico.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Nova entrega", "Pedido #101 disponível")))
        // Lets work the first message posted to the main looper run before the second message
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        servico.onMessageReceived(RemoteMessage(mapOf("title" to "Chat", "body" to "Nova mensagem"), null))
        val textos = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}" to "${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
        // Compared as sets, so the manager's order does not matter, but each title must still be
        // paired with its own text.
        assertEquals(setOf("Nova entrega" to "Pedido #101 disponível", "Chat" to "Nova mensagem"), textos.toSet())
    }
}
