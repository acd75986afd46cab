/*
 * Supplies an AuthInterceptor by delegating to NetworkModule's shared INSTANCE. get() resolves an
 * AuthManager and passes it to provideAuthInterceptor, which rejects a null result.
 */
package br.com.jaltania.entregador.di;

import br.com.jaltania.entregador.data.manager.AuthManager;
import br.com.jaltania.entregador.data.network.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideAuthInterceptorFactory implements Factory<AuthInterceptor> {
  private final Provider<AuthManager> authManagerProvider;

  public NetworkModule_ProvideAuthInterceptorFactory(Provider<AuthManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public AuthInterceptor get() {
    return provideAuthInterceptor(authManagerProvider.get());
  }

  public static NetworkModule_ProvideAuthInterceptorFactory create(
      Provider<AuthManager> authManagerProvider) {
    return new NetworkModule_ProvideAuthInterceptorFactory(authManagerProvider);
  }

  public static AuthInterceptor provideAuthInterceptor(AuthManager authManager) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null. A
    // null interceptor therefore fails at this point instead of wherever the interceptor is later
    // used.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthInterceptor(authManager));
  }
}
