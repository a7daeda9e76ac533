package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

/**
 * Shows the save button and its status line. The edit fields arrive as state holders, not values,
 * so a tap hands over whatever the user has typed by then.
 */
@Composable
fun ColumnScope.ProfilePanelSheetContent(
    profileSaving: MutableState<Boolean>,
    identityStatus: MutableState<String?>,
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
    // Stays disabled while profileSaving is true, so repeated taps during a save cannot start a
    // second one.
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
        // Reading profileSaving here makes the label recompose when saving starts or ends.
        ProfileSaveButtonLabel(language = language, profileSaving = profileSaving)
    }

    // Reads both values during composition so the text recomposes when either changes.
    IdentityStatusText(
        identityStatus = identityStatus.value,
        identityStatusError = identityStatusError.value,
    )
}
