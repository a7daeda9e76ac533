package com.gardalio.app

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter

// Birth dates are kept as ISO yyyy-MM-dd, the form the server takes; people read them as dd.MM.yyyy.

internal fun germanDate(date: String): String =
    runCatching { LocalDate.parse(date.trim()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) }.getOrDefault(date)

/** Full years lived today; a date that cannot be read counts as 0. */
internal fun ageInYears(date: String): Int =
    runCatching { Period.between(LocalDate.parse(date.trim()), LocalDate.now()).years }.getOrDefault(0)

/** 18 or older; the 18th birthday itself counts. */
internal fun isAdult(date: String): Boolean = ageInYears(date) >= 18
