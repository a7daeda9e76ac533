/*
 * Delegates to eventImageBase64FromUri, passing the context and the possibly null image unchanged.
 */
package com.gardalio.app

import android.content.Context
import android.net.Uri

private suspend fun loadEventImageBase64(context: Context, pickedImage: Uri?): String {
    return eventImageBase64FromUri(context, pickedImage)
}
