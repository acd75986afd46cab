/*
 * Supplies FinancialViewModel instances to Dagger. It wraps a single repository provider and
 * passes each value it yields to newInstance.
 */
package br.com.jaltania.entregador.ui.screens.financial;

import br.com.jaltania.entregador.data.repository.EntregadorRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FinancialViewModel_Factory implements Factory<FinancialViewModel> {
  private final Provider<EntregadorRepository> repositoryProvider;

  public FinancialViewModel_Factory(Provider<EntregadorRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FinancialViewModel get() {
    // A new view model is built on every call. The repository comes from the provider each time,
    // so sharing depends on that provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static FinancialViewModel_Factory create(
      Provider<EntregadorRepository> repositoryProvider) {
    // Only stores the provider and does not call it; the repository is first requested when get
    // runs.
    return new FinancialViewModel_Factory(repositoryProvider);
  }

  public static FinancialViewModel newInstance(EntregadorRepository repository) {
    return new FinancialViewModel(repository);
  }
}
