/*
 * Shows the translated "Create group" text, for use as a label inside a row such as a button's
 * content.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CreateGroupButtonLabel(language: String) {
    Text(tx(language, "Gruppe erstellen", "Create group", "Δημιουργία ομάδας", "Создать группу", "创建群组"))
}
