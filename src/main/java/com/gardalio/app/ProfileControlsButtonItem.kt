/*
 * Renders a full-width outlined button in a lazy list whose click passes every loader callback and
 * state holder to loadProfileControls. The class holds no logic of its own. The coroutine scope,
 * the suspend loaders and the MutableState objects all come from the caller, so anything written
 * into those states is seen by the screen that owns them. The click handler is memoized with
 * remember, so recomposition does not build a new lambda unless a captured value changes.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The loaders are suspend functions and can only run inside a coroutine, which is why scope is
 * handed to loadProfileControls along with them.
 */
internal class ProfileControlsButtonItem(
    private val scope: CoroutineScope,
    private val onLoadNotifications: suspend () -> NotificationSettings,
    private val onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    private val notificationsState: MutableState<NotificationSettings?>,
    private val notificationFeedState: MutableState<List<NotificationItem>>,
    private val onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    private val privacyState: MutableState<PrivacySettings?>,
    private val onLoadPrivacy: suspend () -> PrivacySettings,
    private val profileRequestsState: MutableState<List<ProfileChangeRequest>>,
    private val onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    private val privacyStatusState: MutableState<String>,
    private val blockedUsersState: MutableState<List<MemberProfile>>,
    private val onLoadBlockedUsers: suspend () -> List<MemberProfile>,
    private val profileExtraApi: ExtraApi,
    private val mutedUsersState: MutableState<List<MemberProfile>>,
    private val user: UserProfile,
    private val adminStatsState: MutableState<AdminStats?>,
    private val onLoadAdminStats: suspend () -> AdminStats,
    private val adminStatusState: MutableState<String>,
    private val language: String
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The keys cover every captured value except language, which the lambda does not read. If
        // any key changes, for example when the parent passes a new loader lambda, the click
        // handler is rebuilt; otherwise the same instance is reused.
        val loadProfileControlsClick = remember(scope, onLoadNotifications, onLoadNotificationFeed, notificationsState, notificationFeedState, onShowLocalNotifications, privacyState, onLoadPrivacy, profileRequestsState, onLoadProfileRequests, privacyStatusState, blockedUsersState, onLoadBlockedUsers, profileExtraApi, mutedUsersState, user, adminStatsState, onLoadAdminStats, adminStatusState) {
            {
                // Arguments follow loadProfileControls' parameter order rather than the
                // constructor's. Two pairs share a type and would compile if swapped:
                // privacyStatusState and adminStatusState, and blockedUsersState and
                // mutedUsersState.
                loadProfileControls(
                    scope,
                    onLoadNotifications,
                    onLoadNotificationFeed,
                    onShowLocalNotifications,
                    onLoadPrivacy,
                    onLoadProfileRequests,
                    profileExtraApi,
                    user,
                    onLoadAdminStats,
                    notificationsState,
                    notificationFeedState,
                    privacyState,
                    profileRequestsState,
                    privacyStatusState,
                    onLoadBlockedUsers,
                    blockedUsersState,
                    mutedUsersState,
                    adminStatsState,
                    adminStatusState
                )
            }
        }
        OutlinedButton(
            onClick = loadProfileControlsClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp)
        ) {
            // The label is built by ProfileControlsButtonContent from the language code alone.
            ProfileControlsButtonContent(language)
        }
    }
}
