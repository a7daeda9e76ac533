/*
 * Shows the localized name from sectionLabel in 9 sp text, kept to one line and ellipsized when
 * too long.
 */
package com.gardalio.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

class MainSurfaceNavLabel(private val section: Section, private val language: String) {

    @Composable
    operator fun invoke() {

        Text(text = (sectionLabel(section, language)), fontSize = (9.sp), maxLines = (1), overflow = (TextOverflow.Ellipsis)) 

    }
}
