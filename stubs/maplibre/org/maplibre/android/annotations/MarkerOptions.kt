// Stand-in for MapLibre's marker builder (see maps/MapView.kt).
package org.maplibre.android.annotations

import org.maplibre.android.geometry.LatLng

class MarkerOptions {
    /**
     * These values can be read only inside this module, by the stub's MapLibreMap; MapLibre's
     * MarkerOptions exposes them through public getPosition, getTitle and getSnippet.
     */
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var snippet: String? = null

    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String) = apply { this.title = title }
    fun snippet(snippet: String) = apply { this.snippet = snippet }
}
