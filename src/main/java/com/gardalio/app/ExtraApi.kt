package com.gardalio.app

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Additional server calls: event images, push regions, event filters,
 * attendance confirmation, muted users, member search and invitations,
 * age visibility and reloading the current user's profile.
 */
internal class ExtraApi(
    val uploadEventImage: suspend (String, String) -> CyprusEvent,
    val deleteEventImage: suspend (String) -> CyprusEvent,
    val loadPushRegions: suspend () -> PushRegions,
    val savePushRegions: suspend (List<String>) -> PushRegions,
    val loadEventFilters: suspend () -> EventFilterPrefs,
    val saveEventFilters: suspend (EventFilterPrefs) -> EventFilterPrefs,
    val confirmAttendance: suspend (String, String) -> Unit,
    val loadMutedUsers: suspend () -> List<MemberProfile>,
    val muteUser: suspend (memberId: String) -> Unit,
    val unmuteUser: suspend (memberId: String) -> Unit,
    val searchMembers: suspend (MemberSearch) -> List<MemberProfile>,
    val inviteMembers: suspend (String, List<String>) -> InvitationResult,
    val setAgeVisible: suspend (Boolean) -> UserProfile,
    val reloadMe: suspend () -> UserProfile,
) {
    // Last known event filter preferences, if any.
    var eventFilterCache: EventFilterPrefs? = null
}

/** The root binds one ExtraApi to the session; screens that take one read it here. */
internal val LocalExtraApi = staticCompositionLocalOf<ExtraApi> { error("no ExtraApi provided") }
