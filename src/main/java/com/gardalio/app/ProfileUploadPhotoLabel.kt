/*
 * Renders the photo upload button's text, switching on avatarUploading between an in-progress
 * label and the upload prompt; reading the state's value during composition makes Compose redraw
 * the label whenever the flag flips.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label content for the upload profile photo button in ProfileScreen.
 */
@Composable
internal fun RowScope.ProfileUploadPhotoLabel(
    language: String,
    avatarUploading: MutableState<Boolean>,
) {
    Text(
        if (avatarUploading.value) {
            tx(
                language,
                "Lade hoch...",
                "Uploading...",
                "Ανέβασμα...",
                "Загрузка...",
                "上传中...",
            )
        } else {
            // Both branches hand tx five inline translations rather than a t key.
            tx(
                language,
                "Profilbild hochladen",
                "Upload profile photo",
                "Ανέβασμα φωτογραφίας",
                "Загрузить фото",
                "上传头像",
            )
        },
    )
}
