/*
 * A disposal result that tears down a MapLibre MapView when its effect leaves composition.
 */
package com.gardalio.app

import androidx.compose.runtime.DisposableEffectResult
import org.maplibre.android.maps.MapView

class MapViewDisposable(private val mapView: MapView) : DisposableEffectResult {

    override fun dispose() {

        // The view is paused, stopped and destroyed, in that order.
        mapView.onPause()
        mapView.onStop()
        mapView.onDestroy()

    }
}
