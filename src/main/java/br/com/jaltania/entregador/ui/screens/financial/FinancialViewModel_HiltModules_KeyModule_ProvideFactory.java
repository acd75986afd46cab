/*
 * Exposes the financial view model's key string as a Dagger Factory. It delegates to
 * KeyModule.provide and fails with an exception if that returns null.
 */
package br.com.jaltania.entregador.ui.screens.financial;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FinancialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FinancialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FinancialViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * This holder class creates the stateless instance only when create first touches it. Every
   * later create call returns that same object.
   */
  private static final class InstanceHolder {
    private static final FinancialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinancialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
