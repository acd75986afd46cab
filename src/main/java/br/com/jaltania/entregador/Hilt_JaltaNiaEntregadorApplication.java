/*
 * The component manager holds a supplier that creates the Dagger component, with this application
 * as its context module. generatedComponent goes through that manager. onCreate triggers a single
 * injection through the generated injector interface, then calls up to Application.
 */
package br.com.jaltania.entregador;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of the @HiltAndroidApp class: builds the singleton component on first use and injects the
 * application from it before onCreate continues.
 */
public abstract class Hilt_JaltaNiaEntregadorApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before the injector runs, so repeated calls to hiltInternalInject inject only once.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerJaltaNiaEntregadorApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_JaltaNiaEntregadorApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so fields are filled by the time a subclass's onCreate returns from
    // its super call.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe because JaltaNiaEntregadorApplication is the only subclass.
      ((JaltaNiaEntregadorApplication_GeneratedInjector) generatedComponent()).injectJaltaNiaEntregadorApplication(UnsafeCasts.<JaltaNiaEntregadorApplication>unsafeCast(this));
    }
  }
}
