/*
 * Confirms one profile's attendance at an event as a suspending callback, then replaces the shared
 * participants state with the list reloaded from the server.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

internal class ConfirmAttendanceAction(
    private val confirmApi: ExtraApi,
    private val event: CyprusEvent,
    private val scope: ColumnScope,
    private val onLoadEventParticipants: suspend (String) -> List<MemberProfile>,
    private val participants: MutableState<List<MemberProfile>?>
) : suspend (MemberProfile) -> Unit {
    override suspend operator fun invoke(profile: MemberProfile) {
        // If this call throws, the exception propagates and participants stays unchanged, because
        // the reload runs only after it returns.
        confirmApi.confirmAttendance(event.id, profile.id)
        // runCatching turns any reload failure into null, which selects the fallback below.
        val serverParticipants = runCatching { onLoadEventParticipants(event.id) }.getOrNull()
        // If reloading fails, mark the confirmed profile in the current list instead
        participants.value = serverParticipants
            ?: participants.value?.map { if (it.id == profile.id) it.copy(attendanceConfirmed = true) else it }
    }
}
