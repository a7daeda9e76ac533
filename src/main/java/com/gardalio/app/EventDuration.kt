package com.gardalio.app

// The wizard's optional duration has no field of its own on the server: it travels as the
// description's last line, after this mark, and the detail splits it off again.
private const val DurationMark = "⏱ "

internal fun descriptionWithDuration(description: String, duration: String): String =
    if (duration.isBlank()) description else "${description.trimEnd()}\n\n$DurationMark${duration.trim()}"

internal fun eventTextParts(description: String): EventTextParts {
    val lines = description.trimEnd().lines()
    val last = lines.last()
    return if (last.startsWith(DurationMark)) EventTextParts(lines.dropLast(1).joinToString("\n").trimEnd(), last.removePrefix(DurationMark).trim())
    else EventTextParts(description, "")
}
