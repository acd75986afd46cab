// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.Road (osmbonuspack is not served):
// only the members the app reads.
package org.osmdroid.bonuspack.routing

import org.osmdroid.util.GeoPoint

/**
 * A route between waypoints: its status, length in km, duration in seconds and its full shape.
 */
class Road(var mStatus: Int = STATUS_INVALID) {
    var mLength: Double = 0.0
    var mDuration: Double = 0.0
    var mRouteHigh: ArrayList<GeoPoint> = ArrayList()

    companion object {
        const val STATUS_INVALID = -1
        const val STATUS_OK = 0
        const val STATUS_TECHNICAL_ISSUE = 1
    }
}
