package br.com.jaltania.entregador.di

import javax.inject.Qualifier

/** The courier backend's Retrofit (with auth, cookies and logging). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainRetrofit

/** The ViaCEP Retrofit (logging only, no auth). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ViaCepRetrofit

/** BuildConfig.API_BASE_URL. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BaseUrl

/** BuildConfig.VIACEP_BASE_URL. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ViaCepBaseUrl
