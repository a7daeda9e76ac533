/*
 * Supplies the invite-people text as row content, passing five language variants and the stored
 * language to tx.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CreateEventInviteLabel(private val language: String) {
    @Composable
    fun RowScope.Content() { Text(tx(language, "Leute einladen", "Invite people", "Πρόσκληση ατόμων", "Пригласить людей", "邀请他人")) }
}
