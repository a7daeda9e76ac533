/*
 * Renders the app's main area: an optional update banner above either the open tile detail or the
 * screen of the selected section. The class is a composable function object built from fixed
 * values, many pass-through callbacks and six MutableState holders owned by the caller. Screens
 * pass data to each other only through those holders. Opening a tile writes detailState, which
 * then hides every section. Writing chatTargetState, eventsActionState or venuePrefillState and
 * then calling onSelect hands a member, a pending action or a venue to the Messages or Events
 * screen; ChatScreen and EventsScreen get callbacks that reset the member and action holders to
 * null.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Plain values such as selected, events, message and user are fixed for an instance, so the caller
 * must build a new instance to change them. The MutableState holders are read inside invoke, so
 * writing them from any callback makes Compose recompose this content without a new instance. The
 * caller owns these holders and must keep them across recompositions, or an open detail, chat
 * target or pending action would be lost. The callbacks are mostly passed unchanged to the screen
 * that uses them; this class adds only navigation and state writes around them.
 */
internal class MainSurfaceContent(
    private val showUpdateBanner: Boolean,
    private val latestVersion: AppVersion?,
    private val language: String,
    private val onOpenUpdate: (String) -> Unit,
    private val user: UserProfile,
    private val onSaveTileInput: (TileDetail, String, String, String, String, (String?) -> Unit) -> Unit,
    private val onUpdateEvent: (CyprusEvent, String, String, String, String, String, String, Int, String, String, String, Int, Int, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onDeleteEvent: (CyprusEvent, (Boolean, String?) -> Unit) -> Unit,
    private val onJoinEvent: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onLeaveEvent: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onDeclineEvent: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onCheckInEvent: (CyprusEvent, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onCreateReport: suspend (String, String, String, String) -> String,
    private val onLoadEventParticipants: suspend (String) -> List<MemberProfile>,
    private val onSelect: (Section) -> Unit,
    private val selected: Section,
    private val events: List<CyprusEvent>,
    private val onCreateEvent: (String, String, String, String, String, String, Double?, Double?, Int, String, String, String, Int, Int, String, String, String, String, (CyprusEvent?, String?) -> Unit) -> Unit,
    private val onFavoriteEvent: suspend (String) -> CyprusEvent,
    private val onUnfavoriteEvent: suspend (String) -> String,
    private val onLoadMembers: suspend () -> List<MemberProfile>,
    private val onLoadFavoriteMembers: suspend () -> List<MemberProfile>,
    private val onLoadKnownPeople: suspend () -> List<MemberProfile>,
    private val onFavoriteMember: suspend (String) -> MemberProfile,
    private val onUnfavoriteMember: suspend (String) -> String,
    private val onLoadChats: suspend () -> List<ChatSummary>,
    private val onCreateDirectChat: suspend (String) -> ChatSummary,
    private val onCreateGroupChat: suspend (String, List<String>) -> ChatSummary,
    private val onLoadMessages: suspend (String) -> List<ChatMessage>,
    private val onSendMessage: suspend (String, String) -> ChatMessage,
    private val onReportMessage: suspend (String, String) -> String,
    private val onLogout: () -> Unit,
    private val onLanguageChange: (String) -> Unit,
    private val onSaveProfile: suspend (String, String, String, String, String, String) -> UserProfile,
    private val subscriptions: SubscriptionController,
    private val onChangePassword: suspend (String, String) -> Unit,
    private val onDeleteAccount: suspend (String) -> Unit,
    private val onLoadBlockedUsers: suspend () -> List<MemberProfile>,
    private val onUnblockUser: suspend (String) -> Unit,
    private val onPreparePush: suspend () -> String,
    private val onLoadNotifications: suspend () -> NotificationSettings,
    private val onSaveNotifications: suspend (NotificationSettings) -> NotificationSettings,
    private val onLoadNotificationFeed: suspend () -> List<NotificationItem>,
    private val onMarkNotificationRead: suspend (String) -> String,
    private val onCreateTestNotification: suspend () -> NotificationItem,
    private val onShowLocalNotifications: (List<NotificationItem>, Boolean) -> Unit,
    private val onLoadPrivacy: suspend () -> PrivacySettings,
    private val onSavePrivacy: suspend (PrivacySettings) -> PrivacySettings,
    private val onCreateDataRequest: suspend (String, String) -> String,
    private val onCreateSupportTicket: suspend (String, String, String) -> String,
    private val onUploadAvatar: suspend (AvatarUploadPayload) -> ProfileChangeRequest,
    private val onLoadProfileRequests: suspend () -> List<ProfileChangeRequest>,
    private val onLoadAdminStats: suspend () -> AdminStats,
    private val detailState: MutableState<TileDetail?>,
    private val chatTargetState: MutableState<MemberProfile?>,
    private val appSheetState: MutableState<AppSheetContent?>,
    private val eventsActionState: MutableState<Pair<String, Long>?>,
    private val venuePrefillState: MutableState<CyprusPlace?>,
    private val discoverInfosState: MutableState<Boolean>,
    private val message: String,
    private val onRefresh: () -> Unit
) : @Composable () -> Unit {

    // Reads detailState, discoverInfosState, eventsActionState, venuePrefillState and
    // chatTargetState while composing. A write to any of them from a child callback therefore
    // redraws the right screen on the next frame.
    @Composable
    override fun invoke() {
                // Stacks the banner and the content from the top-left, filling the whole space
                // given by the caller.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Both conditions are needed: the flag alone is not enough, because the banner
                    // needs a concrete version. Because latestVersion is a private val, the null
                    // check smart-casts it to a non-null AppVersion for the call below.
                    if (showUpdateBanner && latestVersion != null) {
                        // The banner gets the same onOpenUpdate callback that HomeScreen and
                        // ProfileScreen receive, so every update prompt leads to the same action.
                        CompactUpdateBanner(latestVersion, language, onOpenUpdate)
                    }
                    // weight(1f) gives this box all height left after the banner. With no banner
                    // it takes the full column.
                    Box(Modifier.fillMaxSize().weight(1f), contentAlignment = Alignment.TopStart) {
                        // An open detail overrides the selected section. The let block returns the
                        // Unit result of TileDetailScreen, which is non-null, so the elvis branch
                        // runs only when detailState is null. Every navigation out of the detail
                        // view therefore has to clear detailState first. The Messages action in
                        // the member sheet does this before onSelect; without that step the detail
                        // would stay on top. onBack also switches to Discover, while onOpenEvents
                        // only clears the detail and keeps the current section. onEventSaved
                        // rebuilds the TileDetail from the updated event, so the view stays open
                        // with fresh data.
                        detailState.value?.let { detail ->
                            TileDetailScreen(
                                user = user,
                                language = language,
                                tile = detail,
                                onSave = onSaveTileInput,
                                onUpdateEvent = onUpdateEvent,
                                onEventDeleted = onDeleteEvent,
                                onEventJoined = onJoinEvent,
                                onEventLeft = onLeaveEvent,
                                onEventDeclined = onDeclineEvent,
                                onEventCheckIn = onCheckInEvent,
                                onCreateReport = onCreateReport,
                                onLoadEventParticipants = onLoadEventParticipants,
                                onMemberClick = { member ->
                                    openMemberSheet(
                                        appSheetState = appSheetState,
                                        member = member,
                                        favorite = member.isFavorite,
                                        onMessage = { chatTargetState.value = member; detailState.value = null; onSelect(Section.Messages) },
                                        onFavorite = {}
                                    )
                                },
                                onEventSaved = { updated -> detailState.value = TileDetail(updated.title, updated.description, "Event", updated.city, updated) },
                                onBack = { detailState.value = null; onSelect(Section.Discover) },
                                onOpenEvents = { detailState.value = null }
                            )
                        } ?: when (selected) {
                            // Home opens tiles straight into detailState. onCreateAtVenue stores
                            // the chosen place in venuePrefillState before switching to Events,
                            // where EventsScreen reads it. This block does not reset that holder,
                            // so the same venue is passed again on later visits to Events until
                            // something else changes it.
                            Section.Home -> StartScreen(
                                events = events,
                                city = user.city,
                                language = language,
                                onOpen = { detailState.value = it },
                                onAll = { onSelect(Section.Events) },
                                onPeople = { onSelect(Section.People) },
                                // the timestamp makes repeated requests of the same action distinct
                                onCreate = { eventsActionState.value = "create" to System.nanoTime(); onSelect(Section.Events) },
                                onPast = { eventsActionState.value = "past" to System.nanoTime(); onSelect(Section.Events) },
                                onCreateAtVenue = { place -> venuePrefillState.value = place; detailState.value = null; onSelect(Section.Events) }
                            )
                            // Discover and People share one layout: tabs on top, and the tab
                            // content below taking the remaining height.
                            Section.Discover, Section.People -> Column(Modifier.fillMaxSize()) {
                                // Maps three tabs onto one section value plus one flag. For
                                // example, People selected gives "people" whatever the flag says.
                                // Discover with discoverInfosState true gives "infos". Discover
                                // with it false gives "overview".
                                val tab = if (selected == Section.People) "people" else if (discoverInfosState.value) "infos" else "overview"
                                // Choosing a tab sets the flag to true only for "infos" and sets
                                // it to false for both "people" and "overview". So after leaving
                                // for People, a later switch back to Discover shows the overview.
                                // Only "people" selects Section.People; the other two tabs select
                                // Discover.
                                DiscoverTabs(language = language, selected = tab, onChange = { t -> discoverInfosState.value = t == "infos"; onSelect(if (t == "people") Section.People else Section.Discover) })
                                // weight(1f) inside the column lets the tab content fill the
                                // height below the tabs.
                                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                                    // HomeScreen appears only on the Discover overview tab. Both
                                    // the People tab and the infos tab use DiscoverScreen.
                                    if (selected == Section.Discover && !discoverInfosState.value) {
                                        // `onHome` clears any detail and goes to Home. A
                                        // saved event opens straight into its detail view.
                                        HomeScreen(
                                            user = user,
                                            events = events,
                                            language = language,
                                            message = message,
                                            latestVersion = latestVersion,
                                            onRefresh = onRefresh,
                                            onOpenUpdate = onOpenUpdate,
                                            onOpenEvents = { detailState.value = it },
                                            onCreateEvent = onCreateEvent,
                                            onEventSaved = { event -> detailState.value = TileDetail(event.title, event.description, "Event", event.city, event) },
                                            onHome = { detailState.value = null; onSelect(Section.Home) },
                                            onFavoriteEvent = onFavoriteEvent,
                                            onUnfavoriteEvent = onUnfavoriteEvent
                                        )
                                    } else {
                                        // DiscoverScreen shows its header only on the Discover
                                        // infos tab; on the People tab showHeader is false. Both
                                        // the member sheet's message action and onWriteMember
                                        // store the member in chatTargetState before switching to
                                        // Messages. ChatScreen picks the member up there.
                                        DiscoverScreen(
                                            currentUser = user,
                                            language = language,
                                            onLoadMembers = onLoadMembers,
                                            onLoadFavorites = onLoadFavoriteMembers,
                                            onFavorite = onFavoriteMember,
                                            onUnfavorite = onUnfavoriteMember,
                                            onOpenTile = { detailState.value = it },
                                            onOpenMember = { member, favorite, onFavorite ->
                                                openMemberSheet(appSheetState, member, favorite, onMessage = { chatTargetState.value = member; onSelect(Section.Messages) }, onFavorite = onFavorite)
                                            },
                                            onWriteMember = { member -> chatTargetState.value = member; onSelect(Section.Messages) },
                                            showHeader = selected == Section.Discover && discoverInfosState.value
                                        )
                                    }
                                }
                            }
                            // EventsScreen receives the current venue prefill and the pending
                            // action pair. Its last argument sets eventsActionState back to null,
                            // so a consumed action is not repeated on recomposition. The nanoTime
                            // stamp written by Home keeps two requests for the same action
                            // distinct. A saved event is wrapped in a TileDetail, so the screen
                            // switches straight to the event's detail view.
                            Section.Events -> EventsScreen(events, user, language, onCreateEvent, { detailState.value = it }, { event -> detailState.value = TileDetail(event.title, event.description, "Event", event.city, event) }, { detailState.value = null; onSelect(Section.Home) }, onFavoriteEvent, onUnfavoriteEvent, venuePrefillState.value, eventsActionState.value, { eventsActionState.value = null })
                            // The map only opens tiles; choosing one sets detailState, which
                            // replaces the map with the detail view.
                            Section.Map -> MapScreen(events, user, language, { detailState.value = it })
                            // ChatScreen gets the member stored by Home, Discover or a detail
                            // sheet as targetMember, and clears chatTargetState through
                            // onClearTargetMember. Members that can be selected come from
                            // onLoadKnownPeople rather than from the full member list. Member
                            // sheets opened here take the message and favorite actions that
                            // ChatScreen supplies, instead of ones built in this class.
                            Section.Messages -> ChatScreen(currentUser = user, language = language, onLoadMembers = onLoadMembers, onLoadFavoriteMembers = onLoadFavoriteMembers, onLoadSelectableMembers = onLoadKnownPeople, onFavorite = onFavoriteMember, onUnfavorite = onUnfavoriteMember, onLoadChats = onLoadChats, onCreateDirectChat = onCreateDirectChat, onCreateGroupChat = onCreateGroupChat, onLoadMessages = onLoadMessages, onSendMessage = onSendMessage, onOpenSheet = { member, favorite, onMessage, onFavorite -> openMemberSheet(appSheetState, member, favorite, onMessage, onFavorite) }, onReportMessage = onReportMessage, targetMember = chatTargetState.value, onClearTargetMember = { chatTargetState.value = null })
                            // Profile, account, notification, privacy and subscription callbacks
                            // are passed through unchanged. This branch reads and writes none of
                            // the shared state holders.
                            Section.Profile -> ProfileScreen(
                                user,
                                language,
                                latestVersion,
                                onLogout,
                                onLanguageChange,
                                onSaveProfile,
                                subscriptions = subscriptions,
                                onChangePassword = onChangePassword,
                                onDeleteAccount = onDeleteAccount,
                                onLoadBlockedUsers = onLoadBlockedUsers,
                                onUnblockUser = onUnblockUser,
                                onPreparePush = onPreparePush,
                                onLoadNotifications = onLoadNotifications,
                                onSaveNotifications = onSaveNotifications,
                                onLoadNotificationFeed = onLoadNotificationFeed,
                                onMarkNotificationRead = onMarkNotificationRead,
                                onCreateTestNotification = onCreateTestNotification,
                                onShowLocalNotifications = onShowLocalNotifications,
                                onLoadPrivacy = onLoadPrivacy,
                                onSavePrivacy = onSavePrivacy,
                                onCreateDataRequest = onCreateDataRequest,
                                onCreateSupportTicket = onCreateSupportTicket,
                                onUploadAvatar = onUploadAvatar,
                                onLoadProfileRequests = onLoadProfileRequests,
                                onLoadAdminStats = onLoadAdminStats,
                                onOpenUpdate = onOpenUpdate
                            )
                        }
                    }
                }
    }
}
