/*
 * Supplies the base URL string, which needs no inputs, so create() always returns one shared
 * factory kept in a holder class.
 */
package br.com.jaltania.entregador.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideViaCepBaseUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideViaCepBaseUrl();
  }

  public static NetworkModule_ProvideViaCepBaseUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideViaCepBaseUrl() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideViaCepBaseUrl());
  }

  /**
   * The JVM initialises INSTANCE only on first access to this class, and that initialisation is
   * thread-safe without explicit locking.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideViaCepBaseUrlFactory INSTANCE = new NetworkModule_ProvideViaCepBaseUrlFactory();
  }
}
