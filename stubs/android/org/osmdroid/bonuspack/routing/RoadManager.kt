// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.RoadManager (osmbonuspack is not
// served): the base of OSRMRoadManager.
package org.osmdroid.bonuspack.routing

import org.osmdroid.util.GeoPoint

abstract class RoadManager {
    abstract fun getRoad(waypoints: ArrayList<GeoPoint>): Road
}
