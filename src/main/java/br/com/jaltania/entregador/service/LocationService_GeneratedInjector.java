/*
 * Declares one method for injecting the fields of a LocationService instance.
 */
package br.com.jaltania.entregador.service;

public interface LocationService_GeneratedInjector {
  void injectLocationService(LocationService locationService);
}
