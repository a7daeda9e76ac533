/*
 * Holds a URL and loads its bitmap later through loadRemoteBitmap, passing 1600.
 */
package com.gardalio.app

internal class RemoteBitmapLoader(private val url: String) {
    suspend fun load() = loadRemoteBitmap(url, 1600)
}
