/*
 * An empty final class with no members, fields or behavior.
 */
package br.com.jaltania.entregador;

public final class JaltaNiaEntregadorApplication_ComponentTreeDeps {
}
