/*
 * Shows the "open details" phrase as a Text inside a row, in the given language chosen through tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.MapScreenOpenDetailsLabel(language: String) {
                    Text(tx(language, "Details öffnen", "Open details", "Άνοιγμα λεπτομερειών", "Открыть детали", "打开详情"))
}
