/*
 * Builds AuthViewModel instances for Dagger from two providers, one for the repository and one for
 * AuthManager. get asks both providers and hands the results to newInstance. Callers can also
 * build a factory with create, or call newInstance directly when they already hold both
 * dependencies.
 */
package br.com.jaltania.entregador.ui.screens.auth;

import br.com.jaltania.entregador.data.manager.AuthManager;
import br.com.jaltania.entregador.data.repository.EntregadorRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<EntregadorRepository> repositoryProvider;

  private final Provider<AuthManager> authManagerProvider;

  public AuthViewModel_Factory(Provider<EntregadorRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Both providers are queried on every call, repository first. Whether two view models share
    // the same dependency objects therefore depends on how those providers are scoped.
    return newInstance(repositoryProvider.get(), authManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<EntregadorRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    return new AuthViewModel_Factory(repositoryProvider, authManagerProvider);
  }

  public static AuthViewModel newInstance(EntregadorRepository repository,
      AuthManager authManager) {
    return new AuthViewModel(repository, authManager);
  }
}
