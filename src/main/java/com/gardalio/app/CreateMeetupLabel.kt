/*
 * Renders a one-line label, "+ " followed by the meetup-creation text that tx gets from the
 * language and five translations; text too long for the row ends in an ellipsis.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RowScope.CreateMeetupLabel(language: String) {
            Text(
                text = "+ " + tx(
                    language,
                    "Treffen erstellen",
                    "Create meetup",
                    "Δημιουργία",
                    "Создать",
                    "创建聚会",
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
    }
