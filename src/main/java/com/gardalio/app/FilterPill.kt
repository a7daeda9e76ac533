/*
 * A rounded, clickable label for a filter row, whose fill, text and border colours switch to the
 * accent palette while it is active.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FilterPill(label: String, active: Boolean, onClick: () -> Unit) {
    val colors = OmazingTheme.colors
    // RoundedCornerShape(50) rounds each corner by half the shorter side, so the ends are fully
    // round; an active pill's border matches its fill and disappears, while an inactive one gets
    // the stronger line colour.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        color = if (active) colors.accent else colors.surface,
        contentColor = if (active) colors.onAccent else colors.text,
        border = BorderStroke(1.dp, if (active) colors.accent else colors.lineStrong),
    ) {
        Text(label, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), fontSize = 13.sp)
    }
}
