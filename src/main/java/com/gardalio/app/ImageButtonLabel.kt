/*
 * Shows the caption of the image-picker button, which changes once an image has been picked.
 */
package com.gardalio.app

import android.net.Uri

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow

@Composable
private fun RowScope.ImageButtonLabel(
    language: String,
    eventImage: MutableState<Uri?>
) {
    // A null URI means nothing is picked yet, so the caption offers to choose an image; otherwise
    // it offers another one. It is kept to one line, ending in an ellipsis.
    Text(
        if (eventImage.value == null) tx(language, "Bild auswählen", "Choose image", "Choose image", "Choose image", "Choose image") else tx(language, "Anderes Bild", "Other image", "Other image", "Other image", "Other image"),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
