package com.gardalio.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the picked avatar and merges the resulting change request into the
 * account's request list. Builds the upload payload off the main thread,
 * uploads it, swaps the new request in, shows the "awaiting approval" status,
 * and reloads the change requests. Any failure surfaces a localized error with
 * the server's own reason.
 */
internal suspend fun avatarUploadAction(
    onUploadAvatar: suspend (AvatarUploadPayload) -> ProfileChangeRequest,
    language: String,
    profileExtraApi: ExtraApi?,
    context: Context,
    uri: Uri,
    profileRequests: MutableState<List<ProfileChangeRequest>>,
    identityStatusError: MutableState<Boolean>,
    identityStatus: MutableState<String>,
    // Reloads the account's change-request list after the upload so the pending
    // approval state shows immediately.
    onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    avatarUploading: MutableState<Boolean>,
) {
    try {
        // Only reading the picked file runs on the IO dispatcher; the upload itself runs in the
        // caller's context.
        val payload = withContext(Dispatchers.IO) { loadAvatarPayload(context, uri) }
        val request = onUploadAvatar(payload)
        // Puts the returned request first and drops any entry with the same id, so a repeat upload
        // replaces it instead of duplicating it. For example, [B, A] with a returned A' carrying
        // A's id becomes [A', B].
        profileRequests.value = listOf(request) + profileRequests.value.filterNot { it.id == request.id }
        identityStatusError.value = false
        identityStatus.value = tx(language, "Foto hochgeladen – wartet auf Freigabe.", "Photo uploaded – waiting for approval.", "Η φωτογραφία ανέβηκε – αναμένει έγκριση.", "Фото загружено – ожидает проверки.", "照片已上传，等待审核。")
        // Re-read the profile so the new avatar shows up; failures are ignored.
        profileExtraApi?.runCatching { reloadMe() }
        // Refresh the change requests so the new "awaiting approval" entry is
        // visible right away. Best-effort — never fail the upload over this.
        val refreshed = runCatching { onLoadProfileRequests() }.getOrDefault(profileRequests.value)
        // If the reload fails, the merged list from above is kept, so the new request stays
        // visible.
        profileRequests.value = refreshed
    } catch (e: Exception) {
        identityStatusError.value = true
        identityStatus.value = tx(language, "Profilbild konnte nicht hochgeladen werden", "Profile photo could not be uploaded", "Η φωτογραφία δεν ανέβηκε", "Фото не загружено", "头像无法上传") + ": " + apiErrorText(language, e)
    } finally {
        // Runs after success and failure alike, so the uploading flag always clears.
        avatarUploading.value = false
    }
}
