/*
 * A centred card shown to a signed-in member whose profile could not be loaded, offering a retry
 * or a logout. While loading is true, the retry button is disabled and shows a spinner instead of
 * its label, so a second retry cannot be started before the first ends.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Signed in, but the profile could not be loaded: try again, or log out. */
@Composable
internal fun OfflineScreen(language: String, loading: Boolean, onRetry: () -> Unit, onLogout: () -> Unit) {
    // Arrangement.Center places the single card in the vertical middle of the full-screen column.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        GlassCard {
            Text(tx(language, "Keine Verbindung", "No connection", "Χωρίς σύνδεση", "Нет соединения", "无法连接"), fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
            Text(
                tx(
                    language,
                    "Dein Profil konnte nicht geladen werden. Prüfe die Verbindung und versuche es noch einmal.",
                    "Your profile could not be loaded. Check the connection and try again.",
                    "Το προφίλ σου δεν φορτώθηκε. Έλεγξε τη σύνδεση και δοκίμασε ξανά.",
                    "Не удалось загрузить профиль. Проверьте соединение и попробуйте снова.",
                    "无法加载你的资料。请检查网络连接后重试。",
                ),
                color = OmazingTheme.colors.textMuted,
            )
            // Disabled while loading, so taps during a running retry do nothing.
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = OmazingTheme.colors.accent,
                    contentColor = OmazingTheme.colors.onAccent,
                ),
            ) {
                // The small spinner with a thin stroke keeps the button close to the height it has
                // with its text.
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(tx(language, "Erneut versuchen", "Try again", "Δοκίμασε ξανά", "Повторить", "重试"))
                }
            }
            // Logout stays enabled during loading, so the member can leave even while a retry is
            // still running.
            TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text(t(language, "logout")) }
        }
    }
}
