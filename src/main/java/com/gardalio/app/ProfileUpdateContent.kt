/*
 * Renders the version section of a profile column: a heading, an installed-version line, and the
 * current version from AppVersion. When an update is available, the current version is
 * unsupported, or an update is required, it adds a full-width accent button that passes apkUrl to
 * onOpenUpdate.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ProfileUpdateContent(language: String, version: AppVersion, onOpenUpdate: (String) -> Unit) {
  Text(t(language, "app_version"), fontWeight = FontWeight.SemiBold)
  // The installed version is a fixed literal rather than a value read from version.
  Text("${t(language, "installed")}: 0.2.65 (67)", color = OmazingTheme.colors.textMuted)
  Text("${t(language, "current")}: ${version.versionName} (${version.versionCode})", color = OmazingTheme.colors.textMuted)
  // Any one of the three flags shows the button; when all three are false, only the text lines
  // appear.
  if (version.updateAvailable || version.currentUnsupported || version.required) {
    Spacer(Modifier.height(8.dp))
    Button(
      onClick = { onOpenUpdate(version.apkUrl) },
      modifier = Modifier.fillMaxWidth(),
      colors = ButtonDefaults.buttonColors(
        containerColor = OmazingTheme.colors.accent,
        contentColor = OmazingTheme.colors.onAccent
      )
    ) {
      UpdateButtonLabel(language)
    }
  }
}
