/*
 * Application class whose component setup and injection come from its generated base.
 */
package br.com.jaltania.entregador

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class JaltaNiaEntregadorApplication : Hilt_JaltaNiaEntregadorApplication()
