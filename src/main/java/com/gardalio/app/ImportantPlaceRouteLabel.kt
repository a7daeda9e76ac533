/*
 * Renders the route button label of ImportantPlaceCard as a RowScope extension. It passes the
 * language and five wordings to tx and limits the text to one line, which is cut off with an
 * ellipsis when too long.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Beschriftung des Route-Buttons in der ImportantPlaceCard.
 */
class ImportantPlaceRouteLabel(
    private val language: String,
) {
    @Composable
    fun RowScope.invoke() {
        Text(
            text =
                tx(
                    language,
                    "Route",
                    "Route",
                    "Διαδρομή",
                    "Маршрут",
                    "路线",
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
