/*
 * Makes DashboardViewModel reachable through Hilt. BindsModule maps the class name to the view
 * model as a ViewModel, and KeyModule contributes the same name to the key set.
 */
package br.com.jaltania.entregador.ui.screens.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no construction logic, so the map entry is built by whatever DashboardViewModel
     * binding Dagger already knows.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("br.com.jaltania.entregador.ui.screens.dashboard.DashboardViewModel")
    public abstract ViewModel binds(DashboardViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay equal to the StringKey on binds, or the set and map entries diverge.
      return "br.com.jaltania.entregador.ui.screens.dashboard.DashboardViewModel";
    }
  }
}
