/*
 * Draws the localized unmute button label as 12 sp text inside a row.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class UnmuteButtonLabel(private val language: String) {
    @Composable
    fun RowScope.Content() {
        Text(tx(language, "Aufheben", "Unmute", "Άρση", "Снять", "取消"), fontSize = 12.sp)
    }

}
