package br.com.jaltania.entregador.util

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.osmdroid.util.GeoPoint

/**
 * Hands the courier's position from LocationService to the dashboard. The last fix is replayed to
 * a new collector; an older one not yet collected is dropped for the newer.
 */
object LocationSharer {
    private val _locationFlow = MutableSharedFlow<GeoPoint>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val locationFlow: SharedFlow<GeoPoint> = _locationFlow.asSharedFlow()

    fun updateLocation(geoPoint: GeoPoint) {
        // With replay 1 and DROP_OLDEST, tryEmit never suspends and always succeeds. It replaces
        // the held fix.
        _locationFlow.tryEmit(geoPoint)
    }
}
