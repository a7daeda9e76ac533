/*
 * Draws the signed-in app once a profile is loaded, and keeps the UI state that outlives a section
 * switch: the open detail, the chat target, the sheet content, the venue prefill and similar
 * flags. That state is remembered here and passed to MainSurfaceContent, and appSheetState is also
 * shared with MemberSheetHost, so any screen can open the member sheet by writing to it. Each
 * action becomes a lambda that calls its helper with the apiUrl and token states rather than their
 * values. Actions that take an onDone are launched in scope and report back through onDone and the
 * shared events and message states. A BottomBarSlot provided through LocalBottomBarSlot lets a
 * screen swap out the navigation bar.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The signed-in app: the selected section or an open detail, the navigation bar (or the bar a
 * screen pins in its place) and the member sheet. Every server call goes through the helper that
 * owns it, with the session's URL and token read at call time.
 */
@Composable
internal fun MainSurface(
    store: SessionStore,
    scope: CoroutineScope,
    subscriptions: SubscriptionController,
    apiUrl: MutableState<String>,
    token: MutableState<String>,
    user: MutableState<UserProfile?>,
    events: MutableState<List<CyprusEvent>>,
    message: MutableState<String>,
    language: MutableState<String>,
    requestedEvent: MutableState<CyprusEvent?>,
    selected: MutableState<Section>,
    latestVersion: AppVersion?,
    onLogout: () -> Unit,
    onLanguageChange: (String) -> Unit,
    onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile,
    onRefresh: () -> Unit,
    onOpenUpdate: (String) -> Unit,
    onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
) {
    // While user is null nothing below is composed, so the remembered states leave composition,
    // and a later profile starts them empty again.
    val me = user.value ?: return
    // These states live here rather than inside a screen, so an open detail or sheet stays while
    // MainSurfaceContent switches what it shows.
    val detailState = remember { mutableStateOf<TileDetail?>(null) }
    val chatTargetState = remember { mutableStateOf<MemberProfile?>(null) }
    val appSheetState = remember { mutableStateOf<AppSheetContent?>(null) }
    val eventsActionState = remember { mutableStateOf<Pair<String, Long>?>(null) }
    val venuePrefillState = remember { mutableStateOf<CyprusPlace?>(null) }
    val discoverInfosState = remember { mutableStateOf(false) }
    // Screens reach this slot through LocalBottomBarSlot; whatever they put into its content is
    // drawn where the navigation bar would be.
    val barSlot = remember { BottomBarSlot() }
    // The navigation bar gets this plain setter together with detailState, while
    // MainSurfaceContent gets a wrapper that also clears the open detail and drops the venue
    // prefill unless the target is Events.
    val onSelect: (Section) -> Unit = { selected.value = it }
    // A meetup asked for from outside (a notification) opens as its detail, once.
    LaunchedEffect(requestedEvent.value) {
        // Setting the request back to null restarts the effect with a null key, where let does
        // nothing, so the same meetup is not reopened on a later recomposition; a new request
        // opens again.
        requestedEvent.value?.let { event ->
            detailState.value = TileDetail(event.title, event.description, "Event", event.city, event)
            requestedEvent.value = null
        }
    }
    // With latestVersion null the let yields null, and null == true is false, so there is no
    // banner; any one of the three flags being true shows it.
    val showUpdateBanner = latestVersion?.let { it.updateAvailable || it.currentUnsupported || it.required } == true
    val lang = language.value
    CompositionLocalProvider(LocalBottomBarSlot provides barSlot) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the content all the height the bottom bar leaves, so the bar keeps
            // its own height.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // MainSurfaceContent returns an invokable that the trailing () runs in place. The
                // lambdas capture the apiUrl and token states, so a changed URL or token is used
                // by the next call without rebuilding them.
                MainSurfaceContent(
                    showUpdateBanner = showUpdateBanner,
                    latestVersion = latestVersion,
                    language = lang,
                    onOpenUpdate = onOpenUpdate,
                    user = me,
                    onSaveTileInput = { detail, note, city, date, contactWish, onDone ->
                        scope.launch { saveTileInput(detail, note, city, date, contactWish, onDone, apiUrl, token) }
                    },
                    onUpdateEvent = { event, title, description, city, venue, startsAt, category, maxParticipants, visibility, participantDetails, genderRestriction, ageRecommendation, ageDelta, activity, eventLanguage, onDone ->
                        scope.launch {
                            // Being launched, the helper's outcome reaches the screen only through
                            // onDone and the events, message and language states it is handed.
                            updateMeetup(event, title, description, city, venue, startsAt, category, maxParticipants, visibility, participantDetails, genderRestriction, ageRecommendation, ageDelta, activity, eventLanguage, onDone, apiUrl, token, events, message, language)
                        }
                    },
                    onDeleteEvent = { event, onDone -> scope.launch { deleteMeetup(event, onDone, apiUrl, token, events, message) } },
                    onJoinEvent = { event, onDone -> scope.launch { joinEventAndRefresh(event, onDone, apiUrl, token, events, message, language, scope) } },
                    onLeaveEvent = { event, onDone -> scope.launch { leaveEventAndRefresh(event, onDone, apiUrl, token, events, message, language) } },
                    onDeclineEvent = { event, onDone -> scope.launch { declineEventAndRefresh(event, onDone, apiUrl, token, events, message, language, scope) } },
                    onCheckInEvent = { event, onDone -> scope.launch { checkInEventAndRefresh(event, onDone, apiUrl, token, events, user, message, language) } },
                    onCreateReport = { eventId, userId, reason, details -> createReport(apiUrl, token, eventId, userId, reason, details) },
                    onLoadEventParticipants = { eventId -> loadEventParticipants(eventId, apiUrl, token) },
                    // A venue prefill is for the next visit to Events only.
                    onSelect = { section ->
                        detailState.value = null
                        if (section != Section.Events) venuePrefillState.value = null
                        onSelect(section)
                    },
                    selected = selected.value,
                    events = events.value,
                    onCreateEvent = { title, description, city, venue, startsAt, category, latitude, longitude, maxParticipants, visibility, participantDetails, genderRestriction, ageRecommendation, ageDelta, activity, eventLanguage, inviteEmail, inviteName, onDone ->
                        scope.launch {
                            // Like the update, but creation also passes the coordinates and the
                            // invite email and name; the result again arrives through onDone,
                            // events and message.
                            createMeetup(title, description, city, venue, startsAt, category, latitude, longitude, maxParticipants, visibility, participantDetails, genderRestriction, ageRecommendation, ageDelta, activity, eventLanguage, inviteEmail, inviteName, onDone, apiUrl, token, events, message, language)
                        }
                    },
                    onFavoriteEvent = { id -> favoriteEventAndRefresh(apiUrl, token, events, id) },
                    onUnfavoriteEvent = { id -> unfavoriteEventAndRefresh(apiUrl, token, events, id) },
                    onLoadMembers = { loadMembers(apiUrl, token) },
                    onLoadFavoriteMembers = { loadFavoriteMembers(apiUrl, token) },
                    onLoadKnownPeople = { loadKnownPeople(apiUrl, token) },
                    onFavoriteMember = { id -> favoriteUser(id, apiUrl, token) },
                    onUnfavoriteMember = { id -> unfavoriteUser(id, apiUrl, token) },
                    onLoadChats = { loadChats(apiUrl, token) },
                    onCreateDirectChat = { id -> createDirectChat(apiUrl, token, id) },
                    onCreateGroupChat = { title, ids -> createGroupChat(apiUrl, token, title, ids) },
                    onLoadMessages = { chatId -> loadMessages(apiUrl, token, chatId) },
                    onSendMessage = { chatId, body -> sendMessage(apiUrl, token, chatId, body) },
                    onReportMessage = { messageId, reason -> reportMessage(apiUrl, token, messageId, reason) },
                    onLogout = onLogout,
                    onLanguageChange = onLanguageChange,
                    onSaveProfile = onSaveProfile,
                    subscriptions = subscriptions,
                    onChangePassword = { current, new -> changePassword(current, new, store, apiUrl, token) },
                    onDeleteAccount = { password ->
                        deleteAccountAndSignOut(password, store, scope, apiUrl, token, user, events, requestedEvent, selected, language, message)
                    },
                    onLoadBlockedUsers = { loadBlockedUsers(apiUrl, token) },
                    onUnblockUser = { id -> unblockUserAction(apiUrl, token, id) },
                    onPreparePush = { preparePush(store, apiUrl, token) },
                    onLoadNotifications = { fetchNotificationSettings(apiUrl, token) },
                    onSaveNotifications = { settings -> saveNotificationSettings(settings, apiUrl, token) },
                    onLoadNotificationFeed = { fetchNotifications(apiUrl, token) },
                    onMarkNotificationRead = { id -> markNotificationRead(apiUrl, token, id) },
                    onCreateTestNotification = { createTestNotification(apiUrl, token) },
                    onShowLocalNotifications = onShowLocalNotifications,
                    onLoadPrivacy = { fetchPrivacySettings(apiUrl, token) },
                    onSavePrivacy = { settings -> savePrivacySettings(apiUrl, token, settings) },
                    onCreateDataRequest = { type, note -> createDataRequest(apiUrl, token, type, note) },
                    onCreateSupportTicket = { category, subject, body -> createSupportTicket(apiUrl, token, category, subject, body) },
                    onUploadAvatar = { payload -> requestAvatarUpload(apiUrl, token, payload) },
                    onLoadProfileRequests = { fetchProfileRequests(apiUrl, token) },
                    onLoadAdminStats = { loadAdminStats(apiUrl, token) },
                    detailState = detailState,
                    chatTargetState = chatTargetState,
                    appSheetState = appSheetState,
                    eventsActionState = eventsActionState,
                    venuePrefillState = venuePrefillState,
                    discoverInfosState = discoverInfosState,
                    message = message.value,
                    onRefresh = onRefresh,
                )()
            }
            // ?: falls back to the navigation bar only while barSlot.content is null.
            // MainSurfaceNavBarItems also returns an invokable, which is run with this RowScope so
            // its items are laid out in the bar's row.
            barSlot.content?.invoke() ?: NavigationBar { MainSurfaceNavBarItems(selected.value, onSelect, detailState, lang)(this) }
        }
        // Placed after the Column inside the same provider, so it is composed even with a screen
        // open and draws only while appSheetState holds a member sheet; its calls use the same URL
        // and token states.
        MemberSheetHost(
            appSheetState = appSheetState,
            language = lang,
            onLoadMemberDetail = { id -> loadMemberDetail(apiUrl, token, id) },
            onBlockUser = { id -> blockUserAction(apiUrl, token, id) },
            onUnblockUser = { id -> unblockUserAction(apiUrl, token, id) },
        )
    }
}
