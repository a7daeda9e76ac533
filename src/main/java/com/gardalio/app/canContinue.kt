package com.gardalio.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.LocalTime

/**
 * Whether the wizard's current step holds what the server needs: 0 a title and a category, 1 a
 * date ("yyyy-MM-dd") and a time ("HH:mm"), 2 a city and a venue. Step 3 and the preview need
 * nothing more.
 */
internal fun canContinue(
    language: String,
    step: MutableState<Int>,
    title: MutableState<String>,
    description: MutableState<String>,
    category: MutableState<String>,
    eventDate: MutableState<String>,
    eventTime: MutableState<String>,
    city: MutableState<String>,
    venue: MutableState<String>
): Boolean = when (step.value) {
    0 -> title.value.isNotBlank() && category.value.isNotBlank()
    1 -> runCatching { LocalDate.parse(eventDate.value); LocalTime.parse(eventTime.value) }.isSuccess
    2 -> city.value.isNotBlank() && venue.value.isNotBlank()
    else -> true
}
