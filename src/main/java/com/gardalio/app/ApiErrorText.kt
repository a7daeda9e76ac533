package com.gardalio.app

import java.io.IOException

/** The text a member sees for a failed call: the server's own words, or what went wrong. */
fun apiErrorText(language: String, error: Exception?): String = when (error) {
    is ApiException -> error.error
    is IOException -> tx(
        language,
        "Keine Verbindung zum Server.",
        "No connection to the server.",
        "Δεν υπάρχει σύνδεση με τον διακομιστή.",
        "Нет соединения с сервером.",
        "无法连接服务器。",
    )
    else -> error?.message?.takeIf { it.isNotBlank() } ?: tx(
        language,
        "Unbekannter Fehler.",
        "Unknown error.",
        "Άγνωστο σφάλμα.",
        "Неизвестная ошибка.",
        "未知错误。",
    )
}

fun prefixedApiError(language: String, prefix: String, error: Exception): String =
    "$prefix: ${apiErrorText(language, error)}"
