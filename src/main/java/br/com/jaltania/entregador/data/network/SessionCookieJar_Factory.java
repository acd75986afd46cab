/*
 * Builds a SessionCookieJar for Dagger. get() pulls a Context from the held provider and passes it
 * to newInstance; nothing is cached here, so each get() constructs a new jar.
 */
package br.com.jaltania.entregador.data.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionCookieJar_Factory implements Factory<SessionCookieJar> {
  private final Provider<Context> contextProvider;

  public SessionCookieJar_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionCookieJar get() {
    return newInstance(contextProvider.get());
  }

  public static SessionCookieJar_Factory create(Provider<Context> contextProvider) {
    return new SessionCookieJar_Factory(contextProvider);
  }

  /**
   * Static route for callers that already hold a Context, bypassing the provider.
   */
  public static SessionCookieJar newInstance(Context context) {
    return new SessionCookieJar(context);
  }
}
