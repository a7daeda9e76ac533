/*
 * Drives the notification side of the profile: the unread count, readable timestamps, the Android
 * 13 permission check, device registration for push, the push region picker and the bulk load of
 * the profile controls. Loaders and savers arrive as suspend lambdas, and results leave through
 * setters or MutableState holders. The functions keep no state of their own apart from what
 * PushRegionsPanel remembers. Registration checks the permission first. Without it, only the
 * system prompt is launched and nothing is sent to the server.
 */
package com.gardalio.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How many of the feed's signals are new. */
@Composable
internal fun SwarmSignalSummary(feed: List<NotificationItem>, language: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A signal counts as new while its readAt is blank. For example, 3 unread of 10 gives a
        // badge of 3 and the text "new of 10 signals".
        Badge("${feed.count { it.readAt.isBlank() }}")
        Text(tx(language, "neu von ${feed.size} Signalen", "new of ${feed.size} signals", "νέα από ${feed.size} σήματα", "новых из ${feed.size} сигналов", "条新动态，共 ${feed.size} 条"), color = OmazingTheme.colors.textMuted, fontSize = 13.sp)
    }
}

/** Today's signals show only the time; an unreadable stamp shows as sent. */
internal fun friendlyTimestamp(iso: String, language: String): String {
    // OffsetDateTime.parse needs a stamp that carries an offset; anything that fails to parse is
    // returned unchanged. A parsed stamp is moved to the device's zone before formatting.
    val time = runCatching { OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()) }.getOrNull() ?: return iso
    val clock = time.format(DateTimeFormatter.ofPattern("HH:mm"))
    // The day is compared after the zone shift, so a stamp near midnight can count as today or
    // not, depending on the device's zone.
    if (time.toLocalDate() == LocalDate.now()) return "${tx(language, "Heute", "Today", "Σήμερα", "Сегодня", "今天")} $clock"
    // Any other day shows as day.month.year followed by the 24-hour time.
    return "${time.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))} $clock"
}

// Only Android 13 and later ask for the notification permission.
private fun notificationPermissionMissing(context: Context): Boolean =
    Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED

/**
 * Launches the system prompt only when the permission is missing; below Android 13, or once it is
 * granted, nothing happens.
 */
internal fun askNotificationPermissionIfNeeded(context: Context, launcher: ManagedActivityResultLauncher<String, Boolean>) {
    if (notificationPermissionMissing(context)) launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * Without the permission this only asks for it. With it, the device is registered for push, push
 * is switched on and saved, and the feed is reloaded and shown on the device.
 */
internal fun requestOrRegisterDeviceNotifications(
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    onLoadNotifications: suspend () -> NotificationSettings?,
    onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    onPreparePush: suspend () -> String,
    onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    language: String,
    setNotificationFeed: (List<NotificationItem>) -> Unit,
    setNotifications: (NotificationSettings?) -> Unit,
    setNotificationStatus: (String) -> Unit,
) {
    // Only the prompt is launched here; this call returns without registering or saving anything.
    if (notificationPermissionMissing(context)) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        return
    }
    scope.launch {
        // Both branches yield a string, so each run sets the status once: the success text or the
        // prefixed error.
        setNotificationStatus(
            try {
                // The string from onPreparePush is not used. The steps run in order, and the first
                // one that throws skips all later steps. For example, a failed save leaves the
                // stored settings and the feed untouched.
                onPreparePush()
                // Missing settings fall back to a default NotificationSettings. Push is switched
                // on over whatever was loaded, and the server's answer is what gets stored.
                val saved = onSaveNotifications((onLoadNotifications() ?: NotificationSettings()).copy(pushEnabled = true))
                setNotifications(saved)
                val feed = onLoadNotificationFeed()
                setNotificationFeed(feed)
                // The saved pushEnabled returned by the server, not the requested true, decides
                // how local notifications are shown.
                onShowLocalNotifications(feed, saved.pushEnabled)
                tx(language, "Dieses Gerät erhält jetzt Mitteilungen.", "This device now receives notifications.", "Αυτή η συσκευή λαμβάνει τώρα ειδοποιήσεις.", "Это устройство теперь получает уведомления.", "此设备现在会接收通知。")
            } catch (e: Exception) {
                prefixedApiError(language, tx(language, "Gerät nicht registriert", "Device not registered", "Η συσκευή δεν καταχωρίστηκε", "Устройство не зарегистрировано", "设备未注册"), e)
            }
        )
    }
}

/**
 * The regions whose news reach this device. Until the member has chosen, the own city is
 * suggested when it is one of the regions.
 */
@Composable
internal fun PushRegionsPanel(language: String, city: String) {
    val extraApi = LocalExtraApi.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the loaded regions and the choice survive recomposition and are
    // not reset when city changes.
    val regionsState = remember { mutableStateOf<PushRegions?>(null) }
    val chosenState = remember { mutableStateOf(emptySet<String>()) }
    val savingState = remember { mutableStateOf(false) }
    val statusState = remember { mutableStateOf("") }
    // The launcher's result callback is empty; the launcher is only passed on to
    // savePushRegionsAction.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Keyed on the API instance, so the load runs when the panel enters composition and again only
    // if a different ExtraApi is provided.
    LaunchedEffect(extraApi) {
        runCatching { extraApi.loadPushRegions() }.onSuccess { regions ->
            regionsState.value = regions
            // A member who has configured regions keeps the saved list. Otherwise the available
            // regions equal to the city, ignoring case, are preselected: city "paphos" selects an
            // available "Paphos", and an unmatched city selects none.
            chosenState.value = if (regions.configured) regions.regions.toSet() else regions.available.filter { it.equals(city, ignoreCase = true) }.toSet()
        }.onFailure { statusState.value = apiErrorText(language, it as? Exception) }
    }
    Text(tx(language, "Push-Regionen", "Push regions", "Περιοχές push", "Регионы push", "推送地区"), fontWeight = FontWeight.SemiBold)
    val current = regionsState.value
    // Until a load succeeds, no pills and no save button appear; after a failed load only the
    // heading and the status text remain.
    if (current != null) {
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            current.available.forEach { region ->
                FilterPill(region, region in chosenState.value) {
                    // Toggling builds a new set instead of changing the old one, so the state sees
                    // a new value and recomposes.
                    chosenState.value = if (region in chosenState.value) chosenState.value - region else chosenState.value + region
                }
            }
        }
        // The flag is set before launching, so the button is disabled at once. The regions object
        // passed along is the one captured in this composition.
        OutlinedButton(
            onClick = {
                savingState.value = true
                scope.launch { savePushRegionsAction(extraApi, current, language, chosenState, regionsState, context, permissionLauncher, savingState, statusState) }
            },
            enabled = !savingState.value,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
        ) { Text(tx(language, "Regionen speichern", "Save regions", "Αποθήκευση περιοχών", "Сохранить регионы", "保存地区")) }
    }
    if (statusState.value.isNotBlank()) Text(statusState.value, color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
}

/**
 * Loads every profile control: notification settings and feed (fresh signals are shown on the
 * device), privacy, change requests, blocked and muted members, and for staff the admin stats.
 */
internal fun loadProfileControls(
    scope: CoroutineScope,
    onLoadNotifications: suspend () -> NotificationSettings?,
    onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    onLoadPrivacy: suspend () -> PrivacySettings?,
    onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    profileExtraApi: ExtraApi,
    user: UserProfile,
    onLoadAdminStats: suspend () -> AdminStats?,
    notificationsState: MutableState<NotificationSettings?>,
    notificationFeedState: MutableState<List<NotificationItem>>,
    privacyState: MutableState<PrivacySettings?>,
    profileRequestsState: MutableState<List<ProfileChangeRequest>>,
    privacyStatusState: MutableState<String>,
    onLoadBlockedUsers: suspend () -> List<MemberProfile>,
    blockedUsersState: MutableState<List<MemberProfile>>,
    mutedUsersState: MutableState<List<MemberProfile>>,
    adminStatsState: MutableState<AdminStats?>,
    adminStatusState: MutableState<String>,
) {
    // All messages here use the member's preferred language, not a language passed in by the
    // screen.
    val language = user.preferredLanguage
    // Three groups load one after another in one coroutine. Each group has its own try, so a
    // failure in one does not stop the next.
    scope.launch {
        try {
            notificationsState.value = onLoadNotifications()
            notificationFeedState.value = onLoadNotificationFeed()
            // When the settings are missing, pushEnabled counts as true for showing the feed on
            // the device.
            onShowLocalNotifications(notificationFeedState.value, notificationsState.value?.pushEnabled ?: true)
        } catch (_: Exception) {
            // The section keeps showing its loading hint; Refresh tries again.
        }
        // Within this group the loads run in order. The first failure skips the rest, which keep
        // their old values, and sets the privacy status; a success does not clear an earlier
        // status.
        try {
            privacyState.value = onLoadPrivacy()
            profileRequestsState.value = onLoadProfileRequests()
            blockedUsersState.value = onLoadBlockedUsers()
            mutedUsersState.value = profileExtraApi.loadMutedUsers()
        } catch (e: Exception) {
            privacyStatusState.value = prefixedApiError(language, tx(language, "Konnte nicht laden", "Could not load", "Δεν φορτώθηκε", "Не удалось загрузить", "无法加载"), e)
        }
        // Only the admin and moderator roles load stats; for any other role the stats state keeps
        // its value.
        if (user.role in listOf("admin", "moderator")) {
            try {
                adminStatsState.value = onLoadAdminStats()
                // A successful load clears an earlier error text.
                adminStatusState.value = ""
            } catch (e: Exception) {
                adminStatusState.value = apiErrorText(language, e)
            }
        }
    }
}
