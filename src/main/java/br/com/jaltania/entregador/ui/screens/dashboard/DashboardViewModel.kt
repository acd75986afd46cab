package br.com.jaltania.entregador.ui.screens.dashboard

import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint

private const val CACHE_DURATION_MS = 60_000L // 1 minuto de cache para a mesma rota

internal val routeCache = mutableMapOf<RouteCacheKey, Pair<Road, Long>>() // Road object, timestamp

private var lastSuccessfulRouteKey: RouteCacheKey? = null

/**
 * Coordinates are rounded to four decimals, roughly 11 m of latitude, so small GPS jitter maps to
 * the same key; for example -23.550512 becomes -23.5505.
 */
fun shouldRecalculateRoute(start: GeoPoint, end: GeoPoint): Boolean {
    // 1. Verificar se a rota está no cache e ainda é válida
    val key = RouteCacheKey(
        startLat = Math.round(start.latitude * 10000) / 10000.0,
        startLon = Math.round(start.longitude * 10000) / 10000.0,
        endLat = Math.round(end.latitude * 10000) / 10000.0,
        endLon = Math.round(end.longitude * 10000) / 10000.0
    )

    val cachedRoute = routeCache[key]
    val now = System.currentTimeMillis()

    // Se não temos cache ou ele expirou (> 1 min), calculamos
    return cachedRoute == null || now - cachedRoute.second >= CACHE_DURATION_MS
}
