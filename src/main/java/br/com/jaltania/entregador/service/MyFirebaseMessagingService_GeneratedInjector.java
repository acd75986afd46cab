/*
 * Declares one method for injecting the fields of a MyFirebaseMessagingService instance.
 */
package br.com.jaltania.entregador.service;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService);
}
