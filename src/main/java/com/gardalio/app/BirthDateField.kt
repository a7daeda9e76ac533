/*
 * Shows the birth date on a button and opens a Material date picker dialog to change it. The value
 * travels as an ISO string. It is parsed into UTC millis to preselect the picker and turned back
 * into a date string on OK. Cancel or dismiss closes the dialog and leaves the value untouched.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * A button that shows the chosen birth date and opens a date picker. The picker works in UTC
 * midnights, so the value handed on is always an ISO date.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BirthDateField(language: String, birthDate: String, onBirthDateChange: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    val label = tx(language, "Geburtsdatum", "Date of birth", "Ημερομηνία γέννησης", "Дата рождения", "出生日期")
    OutlinedButton(
        onClick = { open.value = true },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
    ) {
        Text(
            if (birthDate.isBlank()) {
                tx(language, "Geburtsdatum wählen", "Choose your date of birth", "Επίλεξε ημερομηνία γέννησης", "Выберите дату рождения", "选择出生日期")
            } else {
                // germanDate shows the stored ISO date as dd.MM.yyyy and returns the text
                // unchanged when it cannot be parsed.
                label + ": " + germanDate(birthDate)
            },
            color = if (birthDate.isBlank()) OmazingTheme.colors.textMuted else OmazingTheme.colors.text,
        )
    }
    if (open.value) {
        // The state is created inside the if, so each opening starts fresh from the current
        // birthDate; an empty or unreadable value gives no preselection.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = runCatching {
                // Both directions use UTC, so the millis mark exactly a midnight and convert back
                // to the same day whatever the device's time zone: "2000-03-15" goes in and comes
                // out as "2000-03-15".
                LocalDate.parse(birthDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            }.getOrNull(),
            initialDisplayMode = DisplayMode.Input,
        )
        DatePickerDialog(
            onDismissRequest = { open.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let {
                            // With no date selected, OK just closes the dialog; a date is only
                            // reported when the picker holds one.
                            onBirthDateChange(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString())
                        }
                        open.value = false
                    },
                ) { Text(tx(language, "OK", "OK", "OK", "OK", "确定")) }
            },
            dismissButton = {
                TextButton(onClick = { open.value = false }) {
                    Text(tx(language, "Abbrechen", "Cancel", "Ακύρωση", "Отмена", "取消"))
                }
            },
            colors = DatePickerDefaults.colors(containerColor = OmazingTheme.colors.surface),
        ) {
            // The title is set to the field's own label with explicit padding.
            DatePicker(state = state, title = { Text(label, Modifier.padding(start = 24.dp, end = 12.dp, top = 16.dp)) })
        }
    }
}
