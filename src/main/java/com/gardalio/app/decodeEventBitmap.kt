/*
 * Decodes the image at a URI into a scaled bitmap for an event, returning null instead of throwing
 * when decoding fails.
 */
package com.gardalio.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal fun decodeEventBitmap(context: Context, uri: Uri): Bitmap? {
    return runCatching { decodeScaledBitmap(context, uri, 800) }.getOrNull()
}
