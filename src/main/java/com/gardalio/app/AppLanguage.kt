/*
 * Immutable value that pairs a language code with its label and nativeLabel strings.
 */
package com.gardalio.app

data class AppLanguage(
    val code: String,
    val label: String,
    val nativeLabel: String,
)
