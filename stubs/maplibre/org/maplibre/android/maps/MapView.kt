// Stand-in for MapLibre's MapView: the real one needs its native renderer, which cannot load on
// this host. A plain View with the lifecycle calls the app makes and one map that holds the markers;
// it draws no map.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.view.View
import org.maplibre.android.MapLibre

class MapView(context: Context) : View(context) {
    private val map = MapLibreMap()

    init {
        // As the real library does: no map before MapLibre.getInstance.
        check(MapLibre.hasInstance()) { "Call MapLibre.getInstance(context) before creating a MapView." }
    }

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}
