/*
 * Lays the three Discover tabs out as a ChoiceRow inside 16dp horizontal and 8dp vertical padding.
 * Each tab pairs a fixed key with a label translated by tx, and selected and onChange are passed
 * to ChoiceRow as they are.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The tabs above Discover: "overview", "infos" and "people". */
@Composable
fun DiscoverTabs(language: String, selected: String, onChange: (String) -> Unit) {
    Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        ChoiceRow(
            listOf(
                "overview" to tx(language, "Überblick", "Overview", "Επισκόπηση", "Обзор", "概览"),
                "infos" to tx(language, "Infos", "Info", "Πληροφορίες", "Инфо", "信息"),
                "people" to tx(language, "Menschen", "People", "Άνθρωποι", "Люди", "成员"),
            ),
            selected,
            onChange,
        )
    }
}
