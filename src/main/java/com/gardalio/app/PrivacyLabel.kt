/*
 * Draws a privacy caption in one of five languages through tx, at a small 12 sp size.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Being private, this class can be used only inside this file.
 */
private class PrivacyLabel(
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            tx(language, "Datenschutz", "Privacy", "Απόρρητο", "Конфиденциальность", "隐私"),
            fontSize = 12.sp,
        )
    }
}
