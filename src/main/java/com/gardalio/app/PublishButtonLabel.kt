/*
 * Shows the publish button caption, switching to a saving message while a meetup is being created.
 * Because the state value is read during composition, the caption follows changes to it.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RowScope.PublishButtonLabel(
    language: String,
    creating: MutableState<Boolean>
) {
    // When creating is true the caption reads as saving, for example "Speichere..." in German;
    // when false it offers to publish. One line with an ellipsis stops the longer translations
    // from wrapping onto a second line.
    Text(
        if (creating.value) tx(
            language,
            "Speichere...",
            "Saving...",
            "\u0391\u03c0\u03bf\u03b8\u03ae\u03ba\u03b5\u03c5\u03c3\u03b7...",
            "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435...",
            "\u4fdd\u5b58\u4e2d..."
        ) else tx(
            language,
            "Treffen veröffentlichen",
            "Publish meetup",
            "\u0394\u03b7\u03bc\u03bf\u03c3\u03af\u03b5\u03c5\u03c3\u03b7 \u03c3\u03c5\u03bd\u03ac\u03bd\u03c4\u03b7\u03c3\u03b7\u03c2",
            "\u041e\u043f\u0443\u0431\u043b\u0438\u043a\u043e\u0432\u0430\u0442\u044c \u0432\u0441\u0442\u0440\u0435\u0447\u0443",
            "\u53d1\u5e03\u805a\u4f1a"
        ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
