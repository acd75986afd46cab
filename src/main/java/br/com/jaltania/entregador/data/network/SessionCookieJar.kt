package br.com.jaltania.entregador.data.network

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the server's cookies in the app's SharedPreferences, so a session cookie survives a
 * restart. Each cookie is stored as its Set-Cookie text under domain|path|name.
 */
class SessionCookieJar @Inject constructor(
    @ApplicationContext context: Context
) : CookieJar {

    private val prefs = context.getSharedPreferences("session_cookies", Context.MODE_PRIVATE)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) {
            val key = "${cookie.domain}|${cookie.path}|${cookie.name}"
            // A cookie sent already expired is the server deleting it.
            if (cookie.expiresAt < System.currentTimeMillis()) editor.remove(key)
            else editor.putString(key, cookie.toString())
        }
        editor.apply()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return prefs.all.mapNotNull { (key, value) ->
            val domain = key.substringBefore('|')
            val origin = HttpUrl.Builder().scheme("http").host(domain).build()
            Cookie.parse(origin, value as String)
        }.filter { it.expiresAt >= now && it.matches(url) }
    }
}
