/*
 * Draws a tappable title row with an optional muted subtitle and an up or down arrow, and composes
 * the content below only while the section is open. The open flag lives in saveable state keyed by
 * the title.
 */
package com.gardalio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A section that opens on a tap of its title; closed at first unless initiallyExpanded. */
@Composable
fun Collapsible(title: String, subtitle: String = "", initiallyExpanded: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // rememberSaveable keeps the flag across configuration changes. Because it is keyed by title,
    // a new title resets it to initiallyExpanded, and initiallyExpanded is read only at that
    // point.
    val open = rememberSaveable(title) { mutableStateOf(initiallyExpanded) }
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().clickable { open.value = !open.value }.padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold, color = OmazingTheme.colors.text)
                if (subtitle.isNotBlank()) Text(subtitle, color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
            }
            Text(if (open.value) "▴" else "▾", color = OmazingTheme.colors.textMuted)
        }
        // Closed content is not composed at all, so any state remembered inside it is lost when
        // the section closes.
        if (open.value) Column(Modifier.padding(bottom = 8.dp), content = content)
    }
}
