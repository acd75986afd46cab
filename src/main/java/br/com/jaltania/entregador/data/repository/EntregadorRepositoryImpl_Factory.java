/*
 * Assembles an EntregadorRepositoryImpl for Dagger from three providers. get() resolves the API
 * service, the Gson instance and the Context, in that order, and hands them to newInstance. The
 * factory keeps no instance, so every get() constructs a new repository.
 */
package br.com.jaltania.entregador.data.repository;

import android.content.Context;

import br.com.jaltania.entregador.data.api.JaltaNiaApiServiceEntregador;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntregadorRepositoryImpl_Factory implements Factory<EntregadorRepositoryImpl> {
  private final Provider<JaltaNiaApiServiceEntregador> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  public EntregadorRepositoryImpl_Factory(Provider<JaltaNiaApiServiceEntregador> apiProvider,
      Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EntregadorRepositoryImpl get() {
    // Providers are resolved in constructor-argument order; an exception from any of them leaves
    // get() before the repository is built.
    return newInstance(apiProvider.get(), gsonProvider.get(), contextProvider.get());
  }

  public static EntregadorRepositoryImpl_Factory create(
      Provider<JaltaNiaApiServiceEntregador> apiProvider, Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    return new EntregadorRepositoryImpl_Factory(apiProvider, gsonProvider, contextProvider);
  }

  public static EntregadorRepositoryImpl newInstance(JaltaNiaApiServiceEntregador api, Gson gson,
      Context context) {
    return new EntregadorRepositoryImpl(api, gson, context);
  }
}
