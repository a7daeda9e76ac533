/*
 * Draws the section's icon resource at 22 dp with no content description, leaving the item's text
 * to its separate label.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

class MainSurfaceNavIcon(private val section: Section) {

    @Composable
    operator fun invoke() {

        Icon(painter = (painterResource(section.iconRes)), contentDescription = (null), modifier = (Modifier.size(22.dp)) )

    }
}
