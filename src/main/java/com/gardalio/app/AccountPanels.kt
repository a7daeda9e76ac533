/*
 * Two settings panels, each keeping its input, busy flag and error text in remembered state and
 * handing the real work to a suspend action launched on the composition's coroutine scope. Each
 * button sets busy and clears old messages in the same click before launching. It is enabled only
 * while every needed field is non-blank and no call is running, so one tap starts at most one
 * request. The state holders themselves go to runDeleteAccount and changePasswordAction, so
 * whatever those write back shows in the panel on the next recomposition.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Deleting needs the password; after a success the app signs out, so busy stays set. */
@Composable
internal fun ColumnScope.DeleteAccountPanel(language: String, onDeleteAccount: suspend (String) -> Unit) {
    // Coroutines launched on this scope are cancelled when the panel leaves the composition.
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    Text(tx(language, "Konto löschen", "Delete account", "Διαγραφή λογαριασμού", "Удалить аккаунт", "删除账号"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Text(tx(language, "Dein Profil, deine Treffen und Chats werden endgültig gelöscht.", "Your profile, meetups and chats are deleted for good.", "Το προφίλ, οι συναντήσεις και τα chats διαγράφονται οριστικά.", "Профиль, встречи и чаты будут удалены навсегда.", "你的资料、聚会和聊天将被永久删除。"), color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
    GlassTextField(tx(language, "Passwort", "Password", "Κωδικός", "Пароль", "密码"), password.value, { password.value = it }, password = true, language = language)
    // busy turns true inside the click, before the launch, so the button is already disabled when
    // a second tap could land.
    Button(
        onClick = {
            busy.value = true
            error.value = ""
            scope.launch { runDeleteAccount(onDeleteAccount, language, password, error, busy) }
        },
        enabled = password.value.isNotBlank() && !busy.value,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.danger, contentColor = OmazingTheme.colors.onAccent),
    ) { Text(tx(language, "Konto endgültig löschen", "Delete account for good", "Οριστική διαγραφή", "Удалить навсегда", "永久删除账号")) }
    // An empty error means there is nothing to show; the line only appears once the action has
    // written a message.
    if (error.value.isNotBlank()) Text(error.value, color = OmazingTheme.colors.danger, fontSize = 12.sp)
}

/** Changing needs the current password and a new one; the server checks the new one. */
@Composable
internal fun ColumnScope.ChangePasswordPanel(language: String, onChangePassword: suspend (String, String) -> Unit) {
    val scope = rememberCoroutineScope()
    val current = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    // done and error are kept apart: a success shows the confirmation, a failure the error text,
    // and each new attempt clears both first.
    val done = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    Text(tx(language, "Passwort ändern", "Change password", "Αλλαγή κωδικού", "Сменить пароль", "修改密码"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    GlassTextField(tx(language, "Aktuelles Passwort", "Current password", "Τρέχων κωδικός", "Текущий пароль", "当前密码"), current.value, { current.value = it }, password = true, language = language)
    GlassTextField(
        tx(language, "Neues Passwort", "New password", "Νέος κωδικός", "Новый пароль", "新密码"),
        newPassword.value,
        { newPassword.value = it },
        password = true,
        language = language,
    )
    // Both fields must be non-blank for the button to enable; text of only spaces counts as blank.
    Button(
        onClick = {
            busy.value = true
            done.value = false
            error.value = ""
            scope.launch { changePasswordAction(onChangePassword, language, current, newPassword, done, error, busy) }
        },
        enabled = current.value.isNotBlank() && newPassword.value.isNotBlank() && !busy.value,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent),
    ) { Text(tx(language, "Passwort ändern", "Change password", "Αλλαγή κωδικού", "Сменить пароль", "修改密码")) }
    if (done.value) Text(tx(language, "Passwort geändert.", "Password changed.", "Ο κωδικός άλλαξε.", "Пароль изменён.", "密码已修改。"), color = OmazingTheme.colors.accent, fontSize = 12.sp)
    if (error.value.isNotBlank()) Text(error.value, color = OmazingTheme.colors.danger, fontSize = 12.sp)
}
