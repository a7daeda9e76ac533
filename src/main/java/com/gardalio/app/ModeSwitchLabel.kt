/*
 * Shows a localized prompt whose text key depends on the shared mode state.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ModeSwitchLabel(
    private val language: String,
    private val modeState: MutableState<String>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // Only the exact value "register" selects already_account. Every other mode, including
        // empty, selects want_register. Reading .value here makes the text follow changes to the
        // mode.
        Text(t(language, if (modeState.value == "register") "already_account" else "want_register"))
    }
}
