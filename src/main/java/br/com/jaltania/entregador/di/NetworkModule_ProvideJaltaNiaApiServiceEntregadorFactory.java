/*
 * Exposes JaltaNiaApiServiceEntregador to Dagger. get() obtains a Retrofit from the provider and
 * passes it to NetworkModule.INSTANCE, and the result is null-checked before being returned.
 */
package br.com.jaltania.entregador.di;

import br.com.jaltania.entregador.data.api.JaltaNiaApiServiceEntregador;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory implements Factory<JaltaNiaApiServiceEntregador> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public JaltaNiaApiServiceEntregador get() {
    return provideJaltaNiaApiServiceEntregador(retrofitProvider.get());
  }

  public static NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideJaltaNiaApiServiceEntregadorFactory(retrofitProvider);
  }

  public static JaltaNiaApiServiceEntregador provideJaltaNiaApiServiceEntregador(Retrofit retrofit) {
    // A null from the module method raises NullPointerException here. The static form also lets
    // callers that already hold a Retrofit get the service without a provider.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideJaltaNiaApiServiceEntregador(retrofit));
  }
}
