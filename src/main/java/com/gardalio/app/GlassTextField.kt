/*
 * Gives every text input the same outlined style. An optional password mode hides the text, asks
 * for a password keyboard and adds a visibility toggle. The three-argument overload forwards to
 * the full version with its defaults.
 */
package com.gardalio.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The app's text field. In password mode the text is hidden until the eye icon reveals it; the
 * icon speaks the given language.
 */
@Composable
fun GlassTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    minLines: Int = 1,
    supportingText: String? = null,
    password: Boolean = false,
    language: String = "de",
) {
    // Remembered per field without a key, so it starts hidden and keeps its setting while the
    // value changes.
    val revealed = remember { mutableStateOf(false) }
    val colors = OmazingTheme.colors
    // Password mode also forces a single line and supplies the trailing icon. With password mode
    // off, the text shows as typed and the keyboard options are the defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
        minLines = minLines,
        singleLine = password,
        shape = RoundedCornerShape(14.dp),
        supportingText = supportingText?.let { { Text(it) } },
        visualTransformation = if (password && !revealed.value) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (password) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
        trailingIcon = if (password) {
            { IconButton(onClick = { revealed.value = !revealed.value }) { PasswordVisibilityIcon(language, revealed)() } }
        } else {
            // Null leaves the trailing icon slot empty for ordinary fields.
            null
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.text,
            unfocusedTextColor = colors.text,
            focusedBorderColor = colors.accent,
            unfocusedBorderColor = colors.lineStrong,
            focusedLabelColor = colors.accent,
            unfocusedLabelColor = colors.textMuted,
            cursorColor = colors.accent,
        ),
    )
}

/** The short form with the change handler as a trailing lambda: `GlassTextField(label, value) { ... }`. */
@Composable
fun GlassTextField(label: String, value: String, onValueChange: (String) -> Unit) =
    GlassTextField(label, value, onValueChange, minLines = 1)
