/*
 * Fills the fusedLocationClient and repository fields of an existing LocationService, since
 * Android creates services itself and they cannot take constructor arguments. injectMembers
 * resolves both providers and writes each field through a static setter. Other code can also call
 * either setter directly to set a single field.
 */
package br.com.jaltania.entregador.service;

import br.com.jaltania.entregador.data.repository.EntregadorRepository;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  private final Provider<FusedLocationProviderClient> fusedLocationClientProvider;

  private final Provider<EntregadorRepository> repositoryProvider;

  public LocationService_MembersInjector(
      Provider<FusedLocationProviderClient> fusedLocationClientProvider,
      Provider<EntregadorRepository> repositoryProvider) {
    this.fusedLocationClientProvider = fusedLocationClientProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<LocationService> create(
      Provider<FusedLocationProviderClient> fusedLocationClientProvider,
      Provider<EntregadorRepository> repositoryProvider) {
    return new LocationService_MembersInjector(fusedLocationClientProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(LocationService instance) {
    // Fields are assigned in order, the location client first and then the repository. If the
    // repository provider throws, the client field is already set but the repository field is not.
    injectFusedLocationClient(instance, fusedLocationClientProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectFusedLocationClient(LocationService instance,
      FusedLocationProviderClient fusedLocationClient) {
    // Direct field write, so the field must be visible from this package and must not be private.
    instance.fusedLocationClient = fusedLocationClient;
  }

  public static void injectRepository(LocationService instance,
      EntregadorRepository repository) {
    instance.repository = repository;
  }
}
