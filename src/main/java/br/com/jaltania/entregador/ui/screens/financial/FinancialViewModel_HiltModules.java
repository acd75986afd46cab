/*
 * Hooks FinancialViewModel into Hilt's view model lookup. BindsModule adds it to a ViewModel map
 * under its fully qualified class name, and KeyModule puts the same name into the key set.
 */
package br.com.jaltania.entregador.ui.screens.financial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FinancialViewModel_HiltModules {
  private FinancialViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds only casts the injected view model to ViewModel, and Dagger supplies the instance
     * through its existing FinancialViewModel binding.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("br.com.jaltania.entregador.ui.screens.financial.FinancialViewModel")
    public abstract ViewModel binds(FinancialViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey on binds exactly, since both identify one view model.
      return "br.com.jaltania.entregador.ui.screens.financial.FinancialViewModel";
    }
  }
}
