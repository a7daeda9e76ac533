/*
 * Loads an avatar bitmap by passing the URL and a fixed 256 to loadRemoteBitmap.
 */
package com.gardalio.app

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadAvatarBitmap(
    avatarUrl: String,
): Bitmap? = loadRemoteBitmap(avatarUrl, 256)
