/*
 * Persists the signed-in session in a preferences DataStore: a token, the user serialized to JSON
 * with Gson, and a profile-complete flag. The two flows re-emit whenever the store changes, while
 * the getters read a single snapshot with first(). saveAuthData writes all three keys in one edit,
 * and clearAuthData removes every key in this store, not only these three.
 */
package br.com.jaltania.entregador.data.manager

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import br.com.jaltania.entregador.data.model.AuthResponse
import br.com.jaltania.entregador.data.model.User
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class AuthManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private val AUTH_TOKEN_KEY = stringPreferencesKey("auth_token")
        private val USER_DATA_KEY = stringPreferencesKey("user_data")
        private val IS_PROFILE_COMPLETE_KEY = booleanPreferencesKey("is_profile_complete")
    }
    
    /**
     * Logged in means only that the token key exists, so an empty token string still counts.
     */
    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[AUTH_TOKEN_KEY] != null
    }
    
    /**
     * A missing flag reads as false, for example before any save or after clearAuthData.
     */
    val isProfileComplete: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[IS_PROFILE_COMPLETE_KEY] ?: false
    }
    
    suspend fun saveAuthData(authResponse: AuthResponse) {
        context.dataStore.edit { preferences ->
            preferences[AUTH_TOKEN_KEY] = authResponse.authToken
            preferences[USER_DATA_KEY] = Gson().toJson(authResponse.user)
            preferences[IS_PROFILE_COMPLETE_KEY] = authResponse.isProfileComplete
        }
    }
    
    suspend fun setProfileCompleted(isComplete: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[IS_PROFILE_COMPLETE_KEY] = isComplete
        }
    }
    
    suspend fun getAuthToken(): String? {
        return context.dataStore.data.first()[AUTH_TOKEN_KEY]
    }
    
    suspend fun getCurrentUser(): User? {
        val userJson = context.dataStore.data.first()[USER_DATA_KEY]
        // Returns null when no user JSON has been stored.
        return userJson?.let { Gson().fromJson(it, User::class.java) }
    }
    
    suspend fun clearAuthData() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
