// Stand-in for MapLibre's map-ready callback (see MapView.kt).
package org.maplibre.android.maps

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}
