package br.com.jaltania.entregador.di

import br.com.jaltania.entregador.BuildConfig
import br.com.jaltania.entregador.data.api.JaltaNiaApiServiceEntregador
import br.com.jaltania.entregador.data.api.ViaCepApiService
import br.com.jaltania.entregador.data.manager.AuthManager
import br.com.jaltania.entregador.data.network.AuthInterceptor
import br.com.jaltania.entregador.data.network.SessionCookieJar
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Dagger does not generate factories for this Kotlin module: every @Provides here has a
 * hand-written NetworkModule_Provide*Factory.java beside it, whose parameters must match.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @BaseUrl
    fun provideBaseUrl(): String = BuildConfig.API_BASE_URL

    @Provides
    @ViaCepBaseUrl
    fun provideViaCepBaseUrl(): String = BuildConfig.VIACEP_BASE_URL

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

    @Provides
    @Singleton
    fun provideAuthInterceptor(authManager: AuthManager): AuthInterceptor = AuthInterceptor(authManager)

    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
        cookieJar: SessionCookieJar
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .cookieJar(cookieJar)
        .build()

    @Provides
    @Singleton
    @MainRetrofit
    fun provideRetrofit(@BaseUrl baseUrl: String, okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideJaltaNiaApiServiceEntregador(@MainRetrofit retrofit: Retrofit): JaltaNiaApiServiceEntregador =
        retrofit.create(JaltaNiaApiServiceEntregador::class.java)

    // ViaCEP gets its own client: the courier's token and cookies must not go to it.
    @Provides
    @Singleton
    @ViaCepRetrofit
    fun provideViaCepRetrofit(@ViaCepBaseUrl baseUrl: String, loggingInterceptor: HttpLoggingInterceptor): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(loggingInterceptor).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideViaCepApiService(@ViaCepRetrofit retrofit: Retrofit): ViaCepApiService =
        retrofit.create(ViaCepApiService::class.java)
}
