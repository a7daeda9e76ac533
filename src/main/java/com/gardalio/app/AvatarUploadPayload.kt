/*
 * Holds an image as Base64 text together with its MIME type and filename.
 */
package com.gardalio.app

data class AvatarUploadPayload(
    val imageBase64: String,
    val mimeType: String,
    val filename: String,
)
