/*
 * Renders a menu label as composable text, in the danger colour when its index is at least
 * dangerFrom (e.g. index 3 with dangerFrom 3).
 */
package com.gardalio.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class OverflowMenuLabel(private val label: String, private val index: Int, private val dangerFrom: Int) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label, color = if (index >= dangerFrom) OmazingTheme.colors.danger else OmazingTheme.colors.text)
    }
}
