// Stand-in for MapLibre's entry point: the real one sets up the native map library, which cannot load on this
// host. It only records that the app made the call, which a MapView needs before it is made.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor() {
    companion object {
        private var instance: MapLibre? = null

        @JvmStatic
        fun getInstance(context: Context): MapLibre = instance ?: MapLibre().also { instance = it }

        internal fun hasInstance() = instance != null
    }
}
