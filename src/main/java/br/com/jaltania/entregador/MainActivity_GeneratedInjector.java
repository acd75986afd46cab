/*
 * Declares the method that injects MainActivity; ActivityC implements it to supply MainActivity's
 * dependencies.
 */
package br.com.jaltania.entregador;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
