/*
 * Draws the danger-colored send-report row label, passing one wording per supported language to tx
 * along with the current language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReportSendLabel(private val language: String) {
    @Composable
    fun RowScope.ReportSendLabel() {
        Text(
            tx(language, "Meldung senden", "Send report", "Αποστολή", "Отправить", "发送举报"),
            color = OmazingTheme.colors.danger
        )
    }
}
