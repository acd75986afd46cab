/*
 * Builds ProfileViewModel instances for Dagger from providers of AuthManager and of the
 * repository. get pulls one value from each provider and passes both to newInstance. create and
 * newInstance offer the same construction with or without providers.
 */
package br.com.jaltania.entregador.ui.screens.profile;

import br.com.jaltania.entregador.data.manager.AuthManager;
import br.com.jaltania.entregador.data.repository.EntregadorRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<EntregadorRepository> repositoryProvider;

  public ProfileViewModel_Factory(Provider<AuthManager> authManagerProvider,
      Provider<EntregadorRepository> repositoryProvider) {
    this.authManagerProvider = authManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The argument order here is AuthManager first, then repository, which is the reverse of
    // AuthViewModel_Factory. Swapping them would not compile, because the two parameter types
    // differ.
    return newInstance(authManagerProvider.get(), repositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<EntregadorRepository> repositoryProvider) {
    return new ProfileViewModel_Factory(authManagerProvider, repositoryProvider);
  }

  public static ProfileViewModel newInstance(AuthManager authManager,
      EntregadorRepository repository) {
    return new ProfileViewModel(authManager, repository);
  }
}
