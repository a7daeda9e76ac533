/*
 * Lays out one labelled switch: a title over a muted subtitle on the left, and a switch on the
 * right tinted with the theme accent when on. The row keeps no state; checked comes from the
 * caller and every toggle goes back through onCheckedChange.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

@Composable
fun PreferenceRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the text all the width the switch leaves, so the switch stays at the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = OmazingTheme.colors.text)
            Text(subtitle, color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = OmazingTheme.colors.accent, checkedThumbColor = OmazingTheme.colors.onAccent),
        )
    }
}
