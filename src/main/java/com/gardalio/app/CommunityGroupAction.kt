/*
 * Joins or leaves a community group through the caller's suspend callbacks, then merges the
 * returned group into the shared list and sets a translated status message; a thrown exception
 * becomes the status instead.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun runCommunityGroupAction(
    action: String,
    onLeaveGroup: suspend (String) -> CommunityGroup,
    group: CommunityGroup,
    onJoinGroup: suspend (String) -> CommunityGroup,
    language: String,
    status: MutableState<String>,
    groups: MutableState<List<CommunityGroup>>
) {
    // Clears any earlier message before the callback runs.
    status.value = ""
    try {
        // Any action other than exactly "leave" is treated as a join.
        val result = if (action == "leave") {
            onLeaveGroup(group.id)
        } else {
            onJoinGroup(group.id)
        }
        // Puts the returned group first and drops older entries with its id, so [A, B, C] after
        // acting on B becomes [B', A, C].
        groups.value = (listOf(result) + groups.value.filterNot { it.id == result.id })
        status.value = if (action == "leave") {
            tx(language, "Gruppe verlassen.", "Left group.", "Αποχώρησες από την ομάδα.", "Вы вышли из группы.", "已退出群组。")
        } else {
            // A join whose result has userStatus "pending" reports a saved request instead of
            // membership.
            if (result.userStatus == "pending") tx(language, "Beitrittsanfrage gespeichert.", "Join request saved.", "Το αίτημα αποθηκεύτηκε.", "Заявка сохранена.", "加入申请已保存。") else tx(language, "Du bist in der Gruppe.", "You joined the group.", "Μπήκες στην ομάδα.", "Вы вступили в группу.", "已加入群组。")
        }
    } catch (e: Exception) {
        status.value = "Gruppenaktion fehlgeschlagen: ${e.message}"
    }
}
