package com.gardalio.app

sealed class AppSheetContent {
    data class Member(
        val member: MemberProfile,
        val favorite: Boolean,
        val onMessage: () -> Unit,
        val onFavorite: () -> Unit,
    ) : AppSheetContent()
}
