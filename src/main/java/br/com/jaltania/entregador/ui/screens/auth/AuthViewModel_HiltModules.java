/*
 * Registers AuthViewModel with Hilt's view model lookup. BindsModule places the view model into a
 * ViewModel map keyed by its fully qualified class name. KeyModule adds that same name to the key
 * set.
 */
package br.com.jaltania.entregador.ui.screens.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("br.com.jaltania.entregador.ui.screens.auth.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Kept identical to the StringKey above, so that the key set and the map refer to the same
      // view model entry.
      return "br.com.jaltania.entregador.ui.screens.auth.AuthViewModel";
    }
  }
}
