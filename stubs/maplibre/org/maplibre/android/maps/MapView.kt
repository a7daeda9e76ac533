// Stand-in for MapLibre's MapView: the real one needs its native renderer, which cannot load on
// this host. A plain View with the lifecycle calls the app makes; it draws no map.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.view.View

class MapView(context: Context) : View(context) {
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}
