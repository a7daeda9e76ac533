/*
 * Splits an AvatarUploadPayload into imageBase64, mimeType and filename for the authedApi client's
 * requestAvatarUpload.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun requestAvatarUpload(apiUrl: MutableState<String>, token: MutableState<String>, payload: AvatarUploadPayload) = authedApi(apiUrl, token).requestAvatarUpload(payload.imageBase64, payload.mimeType, payload.filename)
