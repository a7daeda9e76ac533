package com.gardalio.app

// Extra details of a member: the bio and the activity counts.
internal data class MemberDetail(
    val bio: String,
    val joinedEvents: Int,
    val hostedEvents: Int,
    val groups: Int,
)
