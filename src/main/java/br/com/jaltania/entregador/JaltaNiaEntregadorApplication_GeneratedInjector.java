/*
 * Declares one method that injects dependencies into the application object; SingletonC implements
 * it.
 */
package br.com.jaltania.entregador;

public interface JaltaNiaEntregadorApplication_GeneratedInjector {
  void injectJaltaNiaEntregadorApplication(JaltaNiaEntregadorApplication jaltaNiaEntregadorApplication);
}
