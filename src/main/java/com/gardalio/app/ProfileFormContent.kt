/*
 * Renders the life-stage part of a profile edit form, with a save button and a status line under
 * it. Every MutableState, the scope and the save callback belong to the caller. The picker writes
 * straight into editProfileType. The button hands all of them to saveProfile. Because this code
 * reads profileSaving, identityStatus and identityStatusError, it recomposes whenever those states
 * change.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references, so any other code holding the same MutableState objects sees edits made
 * here.
 */
internal class ProfileFormContent(
    private val language: String,
    private val editProfileType: MutableState<String>,
    private val profileSaving: MutableState<Boolean>,
    private val identityStatus: MutableState<String>,
    private val scope: CoroutineScope,
    private val identityStatusError: MutableState<Boolean>,
    private val onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile,
    private val editName: MutableState<String>,
    private val user: UserProfile,
    private val editCity: MutableState<String>,
    private val editBio: MutableState<String>,
    private val editAvatarUrl: MutableState<String>,
    ) {
        /**
         * Content extends ColumnScope, so a caller must invoke it inside a Column through
         * with(instance) { Content() }, as TrustSection does with CheckStatusLabel.
         */
        @Composable
        fun ColumnScope.Content() {
            Text(tx(language, "Lebensphase", "Life stage", "Φάση ζωής", "Этап жизни", "生活阶段"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The picker gets the current value and a lambda that overwrites editProfileType with
            // whatever it reports, and nothing here validates it.
            ProfileTypePicker(language, editProfileType.value) { editProfileType.value = it }
            Text(
                tx(
                    language,
                    "Interessen-Tabelle ist serverseitig vorhanden; die Android-Auswahl folgt als eigener Screen.",
                    "The interests table exists server-side; Android selection follows as its own screen.",
                    "Ο πίνακας ενδιαφερόντων υπάρχει στο server· η Android επιλογή ακολουθεί.",
                    "Таблица интересов есть на сервере; Android-выбор будет отдельным экраном.",
                    "服务器已有兴趣表；Android 选择页后续接入。"
                ),
                color = OmazingTheme.colors.textFaint,
                fontSize = 12.sp
            )
            // The click only forwards references, and gathering the edited fields and calling
            // onSaveProfile in scope is left to saveProfile. Because enabled is bound to
            // !profileSaving.value, taps do nothing while that flag is true.
            Button(
                onClick = {
                    saveProfile(
                        scope,
                        profileSaving,
                        identityStatus,
                        onSaveProfile,
                        language,
                        identityStatusError,
                        editName,
                        user,
                        editCity,
                        editProfileType,
                        editBio,
                        editAvatarUrl
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !profileSaving.value,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent)
            ) {
                ProfileSaveLabel(language = language, profileSaving = profileSaving)
            }
            // Both values are read here, in this composable's scope, so the status line updates as
            // soon as either state changes.
            IdentityStatusText(status = identityStatus.value, error = identityStatusError.value)
        }
    }
