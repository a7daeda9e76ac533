/*
 * Sealed set of sheet payloads, where Member bundles a profile, a favorite flag and message and
 * favorite callbacks.
 */
package com.gardalio.app

internal sealed class AppSheetContent {
    data class Member(
        val member: MemberProfile,
        val favorite: Boolean,
        val onMessage: () -> Unit,
        val onFavorite: () -> Unit,
    ) : AppSheetContent()
}
