package com.gardalio.app

// Result of a member invitation: how many were invited and how many skipped.
internal data class InvitationResult(val invited: Int, val skipped: Int)
