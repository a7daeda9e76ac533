/*
 * Fills a submit control with a small progress spinner while loading, and otherwise with a
 * localized label picked from the mode state.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmitButtonContent(
    private val loading: Boolean,
    private val language: String,
    private val modeState: MutableState<String>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // loading is a plain Boolean fixed at construction, so switching between spinner and text
        // requires a new instance built with the other value.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // This test is the reverse of ModeSwitchLabel: only "login" selects the login key, and
            // any other value, even empty, selects register.
            Text(t(language, if (modeState.value == "login") "login" else "register"))
        }
    }
}
