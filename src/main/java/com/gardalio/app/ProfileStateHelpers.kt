package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * A state over a value and its setter, for the notification section that gets setters but calls
 * the actions written for state holders. Writes go through the setter; later reads see them.
 */
internal fun <T> setterState(current: T, set: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    override var value: T = current
        set(next) {
            field = next
            set(next)
        }
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}

internal fun writeStatus(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun writeFeed(state: MutableState<List<NotificationItem>>, feed: List<NotificationItem>) {
    state.value = feed
}

internal fun readFeed(state: MutableState<List<NotificationItem>>): List<NotificationItem> = state.value

internal fun readSettings(state: MutableState<NotificationSettings?>): NotificationSettings? = state.value

internal fun setProfileStatus(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun setSupportSending(state: MutableState<Boolean>, sending: Boolean) {
    state.value = sending
}

internal fun isSupportSending(state: MutableState<Boolean>): Boolean = state.value

internal fun readSupportCategory(state: MutableState<String>): String = state.value

internal fun readSupportSubject(state: MutableState<String>): String = state.value

internal fun readSupportBody(state: MutableState<String>): String = state.value

internal fun writeSupportSubject(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun writeSupportBody(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun setPrivacySettings(state: MutableState<PrivacySettings?>, settings: PrivacySettings) {
    state.value = settings
}

internal val MutableState<PrivacySettings?>.privacySettingsOf: PrivacySettings? get() = value

internal val MutableState<List<MemberProfile>>.blockedUsersOf: List<MemberProfile> get() = value

internal val MutableState<List<MemberProfile>>.mutedUsersOf: List<MemberProfile> get() = value

internal val MutableState<String>.privacyStatusOf: String get() = value
