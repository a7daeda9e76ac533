/*
 * Holds a snapshot of admin counters as one immutable value, with a separate Int for each tracked
 * total.
 */
package com.gardalio.app

data class AdminStats(
    val users: Int,
    val verifiedUsers: Int,
    val events: Int,
    val groups: Int,
    val activeEventParticipants: Int,
    val waitlistedEventParticipants: Int,
    val checkins: Int,
    val openReports: Int,
    val queuedNotifications: Int,
    val paidReceipts: Int,
)
