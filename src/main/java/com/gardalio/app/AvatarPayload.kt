/*
 * Exposes a suspending call that builds an avatar upload payload from a URI by delegating to
 * avatarUploadPayloadFromUri.
 */
package com.gardalio.app

import android.content.Context
import android.net.Uri

internal suspend fun loadAvatarPayload(
    context: Context,
    uri: Uri,
): AvatarUploadPayload {
    return avatarUploadPayloadFromUri(context, uri)
}
