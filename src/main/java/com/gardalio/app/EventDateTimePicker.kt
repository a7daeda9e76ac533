/*
 * Lets the user pick a meetup's date and time through two buttons, each opening its own Material3
 * dialog. A dialog exists only while its open flag is true. Its picker state is created inside
 * that branch, so each opening starts again from the current date or time string. Confirming
 * reports the new text through onDateChange or onTimeChange, and dismissing reports nothing.
 * Strings are parsed when a dialog opens and formatted when it is confirmed, so the caller only
 * ever stores plain text.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Locale

/**
 * Date ("yyyy-MM-dd") and time ("HH:mm") of a meetup, each chosen in its own dialog. The date
 * picker counts in UTC days, so the day is read in UTC too.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EventDateTimePicker(
    language: String,
    date: String,
    time: String,
    onDateChange: (String) -> Unit,
    onTimeChange: (String) -> Unit
) {
    // Local flags: the caller sees only the chosen values, never whether a dialog is showing.
    val dateOpen = remember { mutableStateOf(false) }
    val timeOpen = remember { mutableStateOf(false) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(onClick = { dateOpen.value = true }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, OmazingTheme.colors.line)) {
            // A blank value shows a prompt in place of the date or time.
            Text(date.ifBlank { tx(language, "Datum wählen", "Choose date", "Επιλογή ημερομηνίας", "Выбрать дату", "选择日期") })
        }
        OutlinedButton(onClick = { timeOpen.value = true }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, OmazingTheme.colors.line)) {
            Text(time.ifBlank { tx(language, "Uhrzeit wählen", "Choose time", "Επιλογή ώρας", "Выбрать время", "选择时间") })
        }
    }
    if (dateOpen.value) {
        // A blank or unparseable date gives null, so the picker opens with no day selected. A
        // valid date becomes the epoch millis of its midnight in UTC.
        val initial = runCatching { LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
        // Remembered inside the if, so the state is dropped on close and rebuilt from the latest
        // date on the next opening.
        val state = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = { dateOpen.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { onDateChange(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()) }
                    dateOpen.value = false
                }) { Text(tx(language, "OK", "OK", "OK", "OK", "确定")) }
            },
            dismissButton = { TextButton(onClick = { dateOpen.value = false }) { DatePickerCancelLabel(language) } }
        ) { DatePicker(state = state) }
    }
    if (timeOpen.value) {
        // A blank or unparseable time opens the picker at 18:00. Seconds in a longer value are
        // dropped on confirm.
        val initial = runCatching { LocalTime.parse(time) }.getOrNull() ?: LocalTime.of(18, 0)
        val state = rememberTimePickerState(initialHour = initial.hour, initialMinute = initial.minute, is24Hour = true)
        AlertDialog(
            onDismissRequest = { timeOpen.value = false },
            confirmButton = {
                TextButton(onClick = {
                    onTimeChange(String.format(Locale.ROOT, "%02d:%02d", state.hour, state.minute))
                    timeOpen.value = false
                }) { Text(tx(language, "OK", "OK", "OK", "OK", "确定")) }
            },
            dismissButton = { TextButton(onClick = { timeOpen.value = false }) { TimePickerCancelLabel(language) } },
            text = { TimePicker(state = state) }
        )
    }
}
