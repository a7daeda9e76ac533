/*
 * Holds the age gate's date, error, busy flag and dialog flag in remembered state and hands them,
 * with one coroutine scope, to AgeGateFormContent inside a card. The form and its confirmation
 * buttons read and write these same holders, so their values outlast recompositions of the parts.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown once for a profile without a birth date. onSubmit saves the date (BirthDateSaver) and may
 * throw; the form shows the failure.
 */
@Composable
internal fun AgeGateScreen(language: String, onSubmit: suspend (String) -> Unit, onLogout: () -> Unit) {
    val birthDate = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val confirmOpen = remember { mutableStateOf(false) }
    // Requests launched on this scope are cancelled if the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // The column scrolls, so the card stays reachable on small screens or with large fonts.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        GlassCard {
            AgeGateFormContent(language, onLogout, birthDate, error, busy, confirmOpen, scope, onSubmit)
        }
    }
}
