/*
 * Sets the repository field of an already-created MyFirebaseMessagingService. injectMembers
 * resolves an EntregadorRepository from the provider and assigns it through injectRepository.
 */
package br.com.jaltania.entregador.service;

import br.com.jaltania.entregador.data.repository.EntregadorRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<EntregadorRepository> repositoryProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<EntregadorRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<EntregadorRepository> repositoryProvider) {
    return new MyFirebaseMessagingService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(MyFirebaseMessagingService instance,
      EntregadorRepository repository) {
    // Written directly, so the field must not be private and must be reachable from this package.
    // Whatever the provider returns is stored, with no null check here.
    instance.repository = repository;
  }
}
