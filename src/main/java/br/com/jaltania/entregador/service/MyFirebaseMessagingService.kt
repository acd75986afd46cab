/*
 * Handles push messaging callbacks: a refreshed token is sent to the repository's device
 * registration on a background coroutine, and each incoming message becomes a high-importance
 * system notification that opens MainActivity when tapped. The coroutine scope lives as long as
 * the service and is cancelled in onDestroy, which stops any registration still running.
 */
package br.com.jaltania.entregador.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.jaltania.entregador.MainActivity
import br.com.jaltania.entregador.R
import br.com.jaltania.entregador.data.repository.EntregadorRepository
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "entregas_channel"
    }

    /**
     * Filled by Hilt field injection when the service is created, so it must not be read before
     * then.
     */
    @Inject
    lateinit var repository: EntregadorRepository

    /**
     * SupervisorJob keeps each launched registration independent, so one that fails does not
     * cancel the scope for later tokens; Dispatchers.IO keeps the work off the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        serviceScope.launch {
            // collect() with no action only drives the flow to completion; whatever it emits is
            // discarded.
            repository.registrarDispositivo(token).collect()
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // The notification payload wins and the data keys title and body are the fallback; if both
        // are absent, the notification is posted with a null title or text.
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        showNotification(title, body)
    }

    private fun showNotification(title: String?, body: String?) {
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        // Channels exist only from Android O on; creating the same id again is allowed, so this
        // can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Entregas",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
            // running MainActivity by dropping the activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Every notification uses the same request code and intent, so all of them share one
        // equivalent PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_notification_delivery)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // A new id per message, so one notification does not replace the previous.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }
}
