/*
 * Builds the profile editing card: a heading, the current avatar with its review hint and status,
 * an image-picker button, text fields for name, city and bio, a save button and a status line. All
 * editable state lives in MutableState holders owned by the caller. The text fields write straight
 * into those holders, and the save button passes them to saveProfile together with the coroutine
 * scope and the onSaveProfile callback. The avatarUploading and profileSaving flags disable their
 * buttons and swap their labels while that work runs.
 */
package com.gardalio.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Content of the "edit profile" glass card on the profile screen.
internal class ProfileEditContent(
    private val language: String,
    private val user: UserProfile,
    private val avatarPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val editName: MutableState<String>,
    private val editCity: MutableState<String>,
    private val editBio: MutableState<String>,
    private val profileSaving: MutableState<Boolean>,
    private val identityStatus: MutableState<String>,
    private val scope: CoroutineScope,
    private val identityStatusError: MutableState<Boolean>,
    private val onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile?,
    private val editProfileType: MutableState<String>,
    private val editAvatarUrl: MutableState<String>,
    private val profileRequests: MutableState<List<ProfileChangeRequest>>,
    private val avatarUploading: MutableState<Boolean>
) {
    /**
     * Being an operator invoke, an instance is called like a function. Reading each holder's value
     * here subscribes this composition to it, so typing, uploading or saving recomposes the card.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        // Every tx call in this card passes the language followed by German, English, Greek,
        // Russian and Chinese labels, in that order.
        Text(
            tx(language, "Profil bearbeiten", "Edit profile", "Επεξεργασία προφίλ", "Редактировать профиль", "编辑资料"),
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Shows the name and avatarUrl of the user passed in, not the edited fields or
            // editAvatarUrl, so typing a new name does not change this preview.
            Avatar(
                user.displayName,
                user.avatarUrl
            )
            // weight(1f) gives this column the width left after the avatar and the 12dp gap, so a
            // long hint wraps instead of pushing the avatar aside.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    tx(language, "Profilbild", "Profile photo", "Φωτογραφία", "Фото профиля", "头像"),
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    avatarReviewHint(language),
                    color = OmazingTheme.colors.textMuted,
                    fontSize = 12.sp
                )
            }
        }
        // Receives the current request list, so the status refreshes whenever profileRequests is
        // replaced.
        AvatarReviewStatus(user, profileRequests.value, language)
        OutlinedButton(
            onClick = { avatarPicker.launch("image/*") },
            enabled = !avatarUploading.value,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                if (avatarUploading.value) tx(language, "Wird hochgeladen...", "Uploading...", "Upload...", "Загрузка...", "上传中...") else tx(language, "Neues Profilbild wählen", "Choose new profile photo", "Επιλογή νέας φωτογραφίας", "Выбрать новое фото профиля", "选择新头像")
            )
        }
        // Each keystroke is written back into its holder. Nothing is sent until the save button is
        // pressed.
        GlassTextField(
            t(language, "name"),
            editName.value,
            { value ->
                editName.value = value
            }
        )
        Spacer(modifier = Modifier.height(8.dp))
        GlassTextField(
            t(language, "city"),
            editCity.value,
            { value ->
                editCity.value = value
            }
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The "Bio" label is a fixed literal rather than a t lookup, so it reads the same in every
        // language.
        GlassTextField(
            "Bio",
            editBio.value,
            { editBio.value = it }
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Enabled only while no save is running, so repeated taps
        // cannot start overlapping saves. The MutableState holders, not their values, go to
        // saveProfile, so it reads the edits as they are at click time and can set the saving and
        // status flags itself.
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
            enabled = !profileSaving.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = OmazingTheme.colors.accent,
                contentColor = OmazingTheme.colors.onAccent
            ),
            shape = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label follows profileSaving, so it shows the saving text for as long as the flag
            // stays true.
            Text(
                if (profileSaving.value) tx(language, "Speichere...", "Saving...", "Αποθήκευση...", "Сохранение...", "保存中...") else tx(language, "Profil speichern", "Save profile", "Αποθήκευση προφίλ", "Сохранить профиль", "保存资料")
            )
        }
        // Reads both the message and the error flag, so the line refreshes whenever either holder
        // changes after a save.
        IdentityStatusText(identityStatus.value, identityStatusError.value)
    }
}
