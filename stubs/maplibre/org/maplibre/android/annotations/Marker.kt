// Stand-in for MapLibre's marker (see maps/MapView.kt): where it stands and what it says.
package org.maplibre.android.annotations

import org.maplibre.android.geometry.LatLng

class Marker internal constructor(val position: LatLng?, val title: String?, val snippet: String?)
