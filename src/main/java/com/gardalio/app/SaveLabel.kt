/*
 * Draws a plain row label whose text comes from t, called with the language and the "save" key.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SaveLabel(private val language: String) {
    @Composable
    fun RowScope.SaveLabel() {
        Text(t(language, "save"))
    }
}
