/*
 * Zoom level the map toggles between.
 */
package br.com.jaltania.entregador.ui.screens.dashboard

enum class MapZoomState { DEFAULT, ZOOMED_IN }
