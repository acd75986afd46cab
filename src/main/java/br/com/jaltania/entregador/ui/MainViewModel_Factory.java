/*
 * Constructs MainViewModel for Dagger. get() resolves an AuthManager and passes it to newInstance,
 * building a new view model on each call with no caching in this factory.
 */
package br.com.jaltania.entregador.ui;

import br.com.jaltania.entregador.data.manager.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AuthManager> authManagerProvider;

  public MainViewModel_Factory(Provider<AuthManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(authManagerProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AuthManager> authManagerProvider) {
    return new MainViewModel_Factory(authManagerProvider);
  }

  /**
   * Static route for callers that already hold an AuthManager.
   */
  public static MainViewModel newInstance(AuthManager authManager) {
    return new MainViewModel(authManager);
  }
}
