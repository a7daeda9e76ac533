/*
 * Builds the profile tab as one scrolling list of cards. Each card gets a content helper plus the
 * state holders it reads and writes. All state lives in this function. The five edit fields are
 * keyed on the user, so a new UserProfile value resets them. The loaded settings, feeds, lists and
 * status texts outlive such changes and are filled by an effect keyed on the user id. Staff roles
 * append admin items at the end. The admin figures are drawn as a two-column grid of labelled
 * numbers with an error line beneath.
 */
package com.gardalio.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The profile tab: edit profile and photo, trust, app settings, news and notifications, privacy,
 * subscription, support and the account; staff also see the admin figures. The edits start from
 * the given user and start over when a saved user comes back.
 */
@Composable
internal fun ProfileScreen(
    user: UserProfile,
    language: String,
    latestVersion: AppVersion?,
    onLogout: () -> Unit,
    onLanguageChange: (String) -> Unit,
    onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile,
    subscriptions: SubscriptionController,
    onChangePassword: suspend (String, String) -> Unit,
    onDeleteAccount: suspend (String) -> Unit,
    onLoadBlockedUsers: suspend () -> List<MemberProfile>,
    onUnblockUser: suspend (String) -> Unit,
    onPreparePush: suspend () -> String,
    onLoadNotifications: suspend () -> NotificationSettings,
    onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    onMarkNotificationRead: suspend (String) -> String,
    onCreateTestNotification: suspend () -> NotificationItem,
    onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    onLoadPrivacy: suspend () -> PrivacySettings,
    onSavePrivacy: suspend (PrivacySettings) -> PrivacySettings,
    onCreateDataRequest: suspend (String, String) -> String,
    onCreateSupportTicket: suspend (String, String, String) -> String,
    onUploadAvatar: suspend (AvatarUploadPayload) -> ProfileChangeRequest,
    onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    onLoadAdminStats: suspend () -> AdminStats,
    onOpenUpdate: (String) -> Unit,
) {
    // Coroutines launched from this scope are cancelled when ProfileScreen leaves the composition,
    // so an avatar upload or save still in flight stops with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Read from the composition rather than passed in; the same instance is handed to the upload,
    // the initial load, the notification section, the privacy card and the staff reload item.
    val profileExtraApi = LocalExtraApi.current
    // Exact, case-sensitive match: a role such as "Admin" or an empty role is not staff, and only
    // these two strings add the three admin items at the end of the list.
    val isStaff = user.role in listOf("admin", "moderator")
    // Keyed on the whole user: when a UserProfile not equal to the previous one arrives, for
    // example the profile returned after a save, unsaved edits in all five fields are dropped and
    // restart from it.
    val editName = remember(user) { mutableStateOf(user.displayName) }
    val editCity = remember(user) { mutableStateOf(user.city) }
    val editBio = remember(user) { mutableStateOf(user.bio) }
    val editProfileType = remember(user) { mutableStateOf(user.profileType) }
    val editAvatarUrl = remember(user) { mutableStateOf(user.avatarUrl) }
    // From here on the holders have no key, so they keep their values across user changes; only
    // the effect keyed on the user id refills the loaded ones.
    val profileSaving = remember { mutableStateOf(false) }
    val identityStatus = remember { mutableStateOf("") }
    val identityStatusError = remember { mutableStateOf(false) }
    val avatarUploading = remember { mutableStateOf(false) }
    val profileRequests = remember { mutableStateOf(emptyList<ProfileChangeRequest>()) }
    // null means not loaded yet; the notification section receives the null value as it is until
    // the load sets it.
    val notifications = remember { mutableStateOf<NotificationSettings?>(null) }
    val notificationFeed = remember { mutableStateOf(emptyList<NotificationItem>()) }
    val notificationStatus = remember { mutableStateOf("") }
    val privacy = remember { mutableStateOf<PrivacySettings?>(null) }
    val privacyStatus = remember { mutableStateOf("") }
    val blockedUsers = remember { mutableStateOf(emptyList<MemberProfile>()) }
    val mutedUsers = remember { mutableStateOf(emptyList<MemberProfile>()) }
    val adminStats = remember { mutableStateOf<AdminStats?>(null) }
    val adminStatus = remember { mutableStateOf("") }
    // The ticket category starts as "technical"; subject and body start empty and are passed with
    // it to the support card.
    val supportCategory = remember { mutableStateOf("technical") }
    val supportSubject = remember { mutableStateOf("") }
    val supportBody = remember { mutableStateOf("") }
    val supportSending = remember { mutableStateOf(false) }
    // One status shared by the trust card and the support card: a message set by either one
    // appears under both cards.
    val profileStatus = remember { mutableStateOf("") }
    // A cancelled pick gives no Uri and changes nothing.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Set before launching, so the busy flag is on as soon as the pick returns rather than
            // when the coroutine first runs; the flag is handed to avatarUploadAction together
            // with the other holders.
            avatarUploading.value = true
            scope.launch { avatarUploadAction(onUploadAvatar, language, profileExtraApi, context, uri, profileRequests, identityStatusError, identityStatus, onLoadProfileRequests, avatarUploading) }
        }
    }
    // Both result callbacks are empty: granting or refusing a permission changes no state on this
    // screen.
    val pushPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Keyed on user.id, not on the user: a saved profile that comes back with the same id does not
    // reload, while a different id cancels the running load and starts a new one.
    LaunchedEffect(user.id) {
        loadProfileControls(scope, onLoadNotifications, onLoadNotificationFeed, onShowLocalNotifications, onLoadPrivacy, onLoadProfileRequests, profileExtraApi, user, onLoadAdminStats, notifications, notificationFeed, privacy, profileRequests, privacyStatus, onLoadBlockedUsers, blockedUsers, mutedUsers, adminStats, adminStatus)
    }
    // Items are composed lazily, so cards scrolled off screen are disposed; their state survives
    // because every holder is remembered here, not inside the cards.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            GlassCard {
                // The helper returns a function that is called with the card's scope as receiver.
                ProfileEditContent(language, user, avatarPicker, editName, editCity, editBio, profileSaving, identityStatus, scope, identityStatusError, onSaveProfile, editProfileType, editAvatarUrl, profileRequests, avatarUploading)(this)
            }
        }
        item {
            GlassCard {
                with(ProfileFormContent(language, editProfileType, profileSaving, identityStatus, scope, identityStatusError, onSaveProfile, editName, user, editCity, editBio, editAvatarUrl)) { Content() }
            }
        }
        item {
            GlassCard {
                with(TrustSection(language, profileStatus, user)) { Content() }
                // Shows the shared profileStatus under the trust card; a blank text adds no line.
                if (profileStatus.value.isNotBlank()) Text(profileStatus.value, color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
            }
        }
        item {
            GlassCard {
                with(ProfileLanguageContent(language, onLanguageChange)) { Content() }
                // The update card appears only once a latest version is known; with null it is
                // skipped entirely.
                latestVersion?.let { ProfileUpdateContent(language, it, onOpenUpdate) }
                OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, OmazingTheme.colors.line)) {
                    Text(t(language, "logout"))
                }
            }
        }
        item {
            GlassCard {
                // Receives current values plus setter lambdas rather than the holders. Each setter
                // writes the holder declared above, so a change made here recomposes every other
                // card that reads the same holder, such as the privacy card.
                ProfileNotificationsSection(
                    language, notifications.value, { notifications.value = it }, context, pushPermissionLauncher, user,
                    notificationFeed.value, { notificationFeed.value = it }, scope, notificationStatus.value, { notificationStatus.value = it },
                    onMarkNotificationRead, onLoadNotifications, onLoadNotificationFeed, onShowLocalNotifications,
                    privacy.value, { privacy.value = it }, onLoadPrivacy, profileRequests.value, { profileRequests.value = it }, onLoadProfileRequests,
                    privacyStatus.value, { privacyStatus.value = it }, blockedUsers.value, { blockedUsers.value = it }, onLoadBlockedUsers, profileExtraApi,
                    mutedUsers.value, { mutedUsers.value = it }, adminStats.value, { adminStats.value = it }, onLoadAdminStats,
                    adminStatus.value, { adminStatus.value = it }, isStaff, onSaveNotifications, onCreateTestNotification, onPreparePush, notificationPermissionLauncher,
                )
            }
        }
        item {
            GlassCard {
                // Gets the same privacy, blocked and muted holders as the notification section, so
                // both cards always show one copy of these values.
                with(PrivacyColumnContent(language, user, context, privacy, scope, privacyStatus, onSavePrivacy, profileExtraApi, onCreateDataRequest, onLoadPrivacy, blockedUsers, onUnblockUser, mutedUsers)) { invoke() }
            }
        }
        // No GlassCard wrapper here, unlike the other items.
        item { SubscriptionPanelItem(subscriptions, language)(this) }
        item {
            GlassCard {
                with(ProfileSupportContent(language, supportCategory, supportSubject, supportBody, scope, context, profileStatus, supportSending, onCreateSupportTicket)) { Content() }
                if (profileStatus.value.isNotBlank()) Text(profileStatus.value, color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
            }
        }
        item { GlassCard { ChangePasswordPanel(language, onChangePassword) } }
        item { GlassCard { with(DeleteAccountContent(language, onDeleteAccount)) { invoke() } } }
        // Staff-only items come last, so regular members see the list end at account deletion.
        if (isStaff) {
            // With stats still null only the title and any status line are drawn.
            item { GlassCard { AdminStatsContent(language, adminStats.value, adminStatus.value) } }
            item { ProfileControlsButtonItem(scope, onLoadNotifications, onLoadNotificationFeed, notifications, notificationFeed, onShowLocalNotifications, privacy, onLoadPrivacy, profileRequests, onLoadProfileRequests, privacyStatus, blockedUsers, onLoadBlockedUsers, profileExtraApi, mutedUsers, user, adminStats, onLoadAdminStats, adminStatus, language)(this) }
            item { AdminWebButtonItem(language, context)(this) }
        }
    }
}

/**
 * Lists ten figures in a fixed order; chunked(2) pairs them into five rows, e.g. members beside
 * verified and meetups beside groups.
 */
@Composable
private fun AdminStatsContent(language: String, stats: AdminStats?, status: String) {
    Text(tx(language, "Admin", "Admin", "Διαχείριση", "Админ", "管理"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    if (stats != null) {
        listOf(
            stats.users to tx(language, "Mitglieder", "Members", "Μέλη", "Участники", "成员"),
            stats.verifiedUsers to tx(language, "Geprüft", "Verified", "Επαληθευμένα", "Проверены", "已认证"),
            stats.events to tx(language, "Treffen", "Meetups", "Συναντήσεις", "Встречи", "聚会"),
            stats.groups to tx(language, "Gruppen", "Groups", "Ομάδες", "Группы", "群组"),
            stats.activeEventParticipants to tx(language, "Zusagen", "Joined", "Συμμετοχές", "Участвуют", "已加入"),
            stats.waitlistedEventParticipants to tx(language, "Warteliste", "Waitlist", "Αναμονή", "Ожидание", "候补"),
            stats.checkins to tx(language, "Check-ins", "Check-ins", "Check-ins", "Отметки", "签到"),
            stats.openReports to tx(language, "Offene Meldungen", "Open reports", "Ανοιχτές αναφορές", "Открытые жалобы", "待处理举报"),
            stats.queuedNotifications to tx(language, "Ungelesen", "Unread", "Μη αναγνωσμένα", "Непрочитано", "未读"),
            stats.paidReceipts to tx(language, "Zahlungen", "Payments", "Πληρωμές", "Платежи", "付款"),
        ).chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // weight(1f) splits each row evenly; with ten figures every row holds two, and an
                // eleventh figure would sit alone and take the full width.
                pair.forEach { (value, label) -> AdminMetric(value.toString(), label, Modifier.weight(1f)) }
            }
        }
    }
    // Drawn even when stats are present, so an error from a later reload shows under the old
    // figures.
    if (status.isNotBlank()) Text(status, color = OmazingTheme.colors.danger, fontSize = 12.sp)
}
