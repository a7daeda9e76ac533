/*
 * Wraps section content in a rounded, bordered surface card and stacks that content in a padded
 * column.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The card every section sits on: the surface colour with a thin line around it. */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is chained after the caller's modifier, so a caller need not ask for full width
    // itself.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = OmazingTheme.colors.surface,
        contentColor = OmazingTheme.colors.text,
        border = BorderStroke(1.dp, OmazingTheme.colors.line),
    ) {
        // The 16 dp padding sits inside the border, and the children are placed 8 dp apart.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}
