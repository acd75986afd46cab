package br.com.jaltania.entregador.di

import br.com.jaltania.entregador.data.repository.EntregadorRepository
import br.com.jaltania.entregador.data.repository.EntregadorRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindEntregadorRepository(impl: EntregadorRepositoryImpl): EntregadorRepository
}
