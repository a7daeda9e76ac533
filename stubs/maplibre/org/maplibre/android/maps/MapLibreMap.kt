// Stand-in for MapLibre's map controller (see MapView.kt): it keeps the markers it was given and the marker
// click listener, so a run can tap a marker as a finger would. It draws nothing, so a style is not loaded.
package org.maplibre.android.maps

import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions

class MapLibreMap internal constructor() {
    val markers = mutableListOf<Marker>()
    var markerClickListener: OnMarkerClickListener? = null
        private set

    fun setStyle(url: String) {}

    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.title, options.snippet).also { markers += it }

    fun removeAnnotations() = markers.clear()

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }
}
