/*
 * Builds a Retrofit through NetworkModule.INSTANCE.provideViaCepRetrofit. get() resolves a base
 * URL String and an HttpLoggingInterceptor from their providers and passes both to the module. The
 * result is null-checked, and the factory keeps no instance, so each get() returns whatever the
 * module produces for that call.
 */
package br.com.jaltania.entregador.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideViaCepRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public NetworkModule_ProvideViaCepRetrofitFactory(Provider<String> baseUrlProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.baseUrlProvider = baseUrlProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public Retrofit get() {
    // The base URL is resolved before the logging interceptor, and both are fetched again on every
    // call.
    return provideViaCepRetrofit(baseUrlProvider.get(), loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideViaCepRetrofitFactory create(Provider<String> baseUrlProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new NetworkModule_ProvideViaCepRetrofitFactory(baseUrlProvider, loggingInterceptorProvider);
  }

  public static Retrofit provideViaCepRetrofit(String baseUrl,
      HttpLoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideViaCepRetrofit(baseUrl, loggingInterceptor));
  }
}
