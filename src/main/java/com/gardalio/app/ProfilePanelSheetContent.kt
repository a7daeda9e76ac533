/*
 * Builds the action area of a profile sheet with two buttons. The support button sends a category,
 * subject and body through a suspend callback inside the given scope, then writes a success or
 * failure message to profileStatus. The save button passes the scope, the status states, every
 * edit field and the user to saveProfile. The MutableState flags supportSending and profileSaving
 * disable their buttons and swap the button labels while work is running.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the state handles and the callback the support form uses. Writes go to the shared
 * MutableState objects, so any composable that reads those objects recomposes with the new values.
 */
private class ProfilePanelSheetContent(
    private val supportSending: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val profileStatus: MutableState<String>,
    private val onCreateSupportTicket: suspend (String, String, String) -> String,
    private val supportCategory: MutableState<String>,
    private val supportSubject: MutableState<String>,
    private val supportBody: MutableState<String>,
    private val profileSheetPanel: MutableState<String?>,
    private val language: String,
) {
    @Composable
    private fun ColumnScope.Content() {
                // supportSending is set before the coroutine starts, so the next recomposition
                // disables the button and shows the sending label, which blocks a second tap from
                // starting a parallel request.
                Button(
                    onClick = {
                        supportSending.value = true
                        scope.launch {
                            // The try/catch is an expression, so profileStatus receives the
                            // success text or the failure text once the callback returns or
                            // throws.
                            profileStatus.value = try {
                                // A blank subject or body is replaced with a fixed default text,
                                // while the category is passed as it is. Only the first 8
                                // characters of the returned string are shown, so "abcdef123456"
                                // becomes "abcdef12", and a shorter string is shown whole.
                                val ticket = onCreateSupportTicket(supportCategory.value, supportSubject.value.ifBlank { "Support aus Android" }, supportBody.value.ifBlank { "Support-Anfrage ohne Text" })
                                // The fields are cleared and the panel is closed only after the
                                // call succeeds, so after an exception the typed text stays in
                                // place for a retry.
                                supportSubject.value = ""
                                supportBody.value = ""
                                profileSheetPanel.value = null
                                "Ticket erstellt: ${ticket.take(8)}"
                            } catch (e: Exception) {
                                "Ticket konnte nicht erstellt werden: ${e.message}"
                            } finally {
                                // This runs after both success and failure, so the button is
                                // always enabled again.
                                supportSending.value = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !supportSending.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent),
                ) { Text(if (supportSending.value) tx(language, "Sende...", "Sending...", "Αποστολή...", "Отправка...", "发送中...") else "Anfrage senden") }
                // The status line takes no space until a message has been set.
                if (profileStatus.value.isNotBlank()) {
                    Text(profileStatus.value, color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
                }
    }
}

@Composable
internal fun ColumnScope.ProfilePanelSheetContent(
    profileSaving: MutableState<Boolean>,
    identityStatus: MutableState<String>,
    scope: CoroutineScope,
    identityStatusError: MutableState<Boolean>,
    onSaveProfile: suspend (
        userId: String,
        name: String,
        city: String,
        profileType: String,
        bio: String,
        avatarUrl: String,
    ) -> UserProfile,
    editName: MutableState<String>,
    user: UserProfile,
    editCity: MutableState<String>,
    editProfileType: MutableState<String>,
    editBio: MutableState<String>,
    editAvatarUrl: MutableState<String>,
    language: String,
) {
    Button(
        onClick = {
            saveProfile(
                scope = scope,
                profileSaving = profileSaving,
                identityStatus = identityStatus,
                onSaveProfile = onSaveProfile,
                language = language,
                identityStatusError = identityStatusError,
                editName = editName,
                editCity = editCity,
                editProfileType = editProfileType,
                editBio = editBio,
                editAvatarUrl = editAvatarUrl,
                user = user,
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !profileSaving.value,
        shape = RoundedCornerShape(8.dp),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = OmazingTheme.colors.accent,
                contentColor = OmazingTheme.colors.onAccent,
            ),
    ) {
        // The label reads the same profileSaving state that disables the button, so its text
        // changes at the same time.
        ProfileSaveLabel(language = language, profileSaving = profileSaving)
    }

    // Shows identityStatus below the button and passes the error flag so the status can be styled
    // as an error.
    IdentityStatusText(
        status = identityStatus.value,
        error = identityStatusError.value,
    )
}
