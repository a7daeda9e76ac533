// Stand-in for MapLibre's coordinates (see maps/MapView.kt).
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)
