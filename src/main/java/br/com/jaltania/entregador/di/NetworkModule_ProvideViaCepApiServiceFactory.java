/*
 * Exposes ViaCepApiService to Dagger. It takes a Retrofit from its provider, hands it to
 * NetworkModule.INSTANCE.provideViaCepApiService and null-checks the result.
 */
package br.com.jaltania.entregador.di;

import br.com.jaltania.entregador.data.api.ViaCepApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideViaCepApiServiceFactory implements Factory<ViaCepApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideViaCepApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ViaCepApiService get() {
    // Each get() resolves the Retrofit anew and asks the module for a service, so this factory
    // retains no service instance.
    return provideViaCepApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideViaCepApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideViaCepApiServiceFactory(retrofitProvider);
  }

  public static ViaCepApiService provideViaCepApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideViaCepApiService(retrofit));
  }
}
