/*
 * Shows the check-in caption inside a row, passing the language and five translated variants to
 * tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CheckInLabel(language: String) {
  Text(tx(language, "Ich bin da (Check-in)", "I'm here (check in)", "Είμαι εδώ (check-in)", "Я на месте", "我到了（签到）"))
}
