/*
 * Renders the account-deletion panel in a column by passing the language and deletion callback to
 * DeleteAccountPanel.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class DeleteAccountContent(
    private val language: String,
    private val onDeleteAccount: suspend (String) -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DeleteAccountPanel(language, onDeleteAccount)
    }
}
