package com.gardalio.app

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * The UTC offset of Cyprus at that local date ("yyyy-MM-dd") and time ("HH:mm"): "+02:00" in
 * winter, "+03:00" in summer. Text that is no date or time gets the winter offset, and the server
 * answers the bad start with its own error.
 */
internal fun cyprusOffset(date: String, time: String): String =
    runCatching {
        ZoneId.of("Asia/Nicosia").rules.getOffset(LocalDate.parse(date.trim()).atTime(LocalTime.parse(time.trim()))).id
    }.getOrDefault("+02:00")
