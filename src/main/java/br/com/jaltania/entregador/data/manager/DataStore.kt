package br.com.jaltania.entregador.data.manager

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's single preferences store; AuthManager keeps the session in it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "jaltania_entregador_prefs")
