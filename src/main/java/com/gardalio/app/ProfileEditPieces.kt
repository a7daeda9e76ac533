/*
 * Holds the helpers behind the profile edit card, the save action first among them. saveProfile
 * runs the save on the caller's scope and reports only through the MutableState holders it is
 * given. IdentityStatusText then shows that message, coloured by the error flag written with it.
 * AvatarReviewStatus takes the state of the newest avatar request from the loaded list and falls
 * back to the user's pending flag when no such request is there.
 */
package com.gardalio.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the profile edits as they are at click time. Sets the saving flag itself and clears it
 * when done; the status text and its error flag are always set together.
 */
internal fun saveProfile(
    scope: CoroutineScope,
    profileSaving: MutableState<Boolean>,
    identityStatus: MutableState<String>,
    onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile?,
    language: String,
    identityStatusError: MutableState<Boolean>,
    editName: MutableState<String>,
    user: UserProfile,
    editCity: MutableState<String>,
    editProfileType: MutableState<String>,
    editBio: MutableState<String>,
    editAvatarUrl: MutableState<String>,
) {
    // Set before launching, so a button bound to this flag is disabled at once and a second tap
    // cannot start another save.
    profileSaving.value = true
    scope.launch {
        try {
            // The returned profile is not used; success means only that the call did not throw.
            // The edit values are read when the coroutine runs.
            onSaveProfile(user.id, editName.value, editCity.value, editProfileType.value, editBio.value, editAvatarUrl.value)
            identityStatusError.value = false
            identityStatus.value = tx(language, "Profil gespeichert.", "Profile saved.", "Το προφίλ αποθηκεύτηκε.", "Профиль сохранён.", "资料已保存。")
        } catch (e: Exception) {
            // The error flag goes up together with the failure text, so IdentityStatusText draws
            // it in the danger colour.
            identityStatusError.value = true
            identityStatus.value = prefixedApiError(language, tx(language, "Profil konnte nicht gespeichert werden", "Profile could not be saved", "Το προφίλ δεν αποθηκεύτηκε", "Профиль не сохранён", "资料无法保存"), e)
        } finally {
            // In finally, so the saving flag drops after both success and failure.
            profileSaving.value = false
        }
    }
}

/** The last save or upload message; nothing while blank. */
@Composable
internal fun IdentityStatusText(status: String?, error: Boolean) {
    // Null and whitespace-only both count as blank, so a cleared status removes the line.
    if (!status.isNullOrBlank()) {
        Text(status, color = if (error) OmazingTheme.colors.danger else OmazingTheme.colors.accent, fontSize = 12.sp)
    }
}

internal fun avatarReviewHint(language: String): String =
    tx(language, "Neue Fotos werden vor der Anzeige geprüft.", "New photos are reviewed before they appear.", "Οι νέες φωτογραφίες ελέγχονται πριν εμφανιστούν.", "Новые фото проверяются перед показом.", "新照片审核后才会显示。")

/** The state of the newest avatar request; the server lists the newest first. */
@Composable
internal fun AvatarReviewStatus(user: UserProfile, requests: List<ProfileChangeRequest>, language: String) {
    // The first avatar request in the list is taken, which is the newest by the server's order. If
    // there is none, avatarPending true gives "pending"; otherwise the composable returns and
    // shows nothing.
    val status = requests.firstOrNull { it.requestType == "avatar" }?.status ?: if (user.avatarPending) "pending" else return
    // Any status string other than pending or approved is shown as not approved.
    val text = when (status) {
        "pending" -> tx(language, "Neues Foto wartet auf Freigabe.", "New photo is waiting for approval.", "Η νέα φωτογραφία αναμένει έγκριση.", "Новое фото ждёт проверки.", "新照片等待审核。")
        "approved" -> tx(language, "Foto freigegeben.", "Photo approved.", "Η φωτογραφία εγκρίθηκε.", "Фото одобрено.", "照片已通过。")
        else -> tx(language, "Foto nicht freigegeben.", "Photo not approved.", "Η φωτογραφία δεν εγκρίθηκε.", "Фото не одобрено.", "照片未通过。")
    }
    Text(text, color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
}

/** The picked photo as the server takes it: a scaled JPEG like the event images. */
internal fun avatarUploadPayloadFromUri(context: Context, uri: Uri): AvatarUploadPayload =
    AvatarUploadPayload(eventImageBase64FromUri(context, uri), "image/jpeg", "avatar.jpg")

@Composable
internal fun ProfileTypePicker(language: String, value: String, onChange: (String) -> Unit) {
    // Each profile type is the key and its label the shown text; value is matched against the
    // keys.
    ChoiceRow(ProfileTypes.map { it to profileTypeLabel(it, language) }, value, onChange)
}

@Composable
internal fun RowScope.UpdateButtonLabel(language: String) {
    Text(t(language, "download_update"))
}

@Composable
internal fun RowScope.ProfileControlsButtonContent(language: String) {
    Text(t(language, "refresh"))
}
