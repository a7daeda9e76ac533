/*
 * Shows the read label as a Text in a row, passing five fixed translations to tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.MarkReadLabel(language: String) {
  Text(tx(language, "Gelesen", "Mark read", "Διαβάστηκε", "Прочитано", "已读"))
}
