/*
 * Shows the support message text field, labelled via tx for the current language. Each edit
 * replaces supportBody's value, so the state's owner always holds the latest text.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SupportBodyField(
    private val language: String,
    private val supportBody: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        GlassTextField(tx(language, "Nachricht", "Message", "Μήνυμα", "Сообщение", "消息"), supportBody.value, { supportBody.value = it })
    }
}
