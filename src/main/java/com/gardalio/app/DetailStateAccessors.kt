package com.gardalio.app

import androidx.compose.runtime.MutableState

// Plain reads and writes of the detail screen's form states, named as the forms call them.

internal fun tileNoteValue(state: MutableState<String>): String = state.value
internal fun tileCityValue(state: MutableState<String>): String = state.value
internal fun tileDateValue(state: MutableState<String>): String = state.value
internal fun tileContactWishValue(state: MutableState<String>): String = state.value
internal fun setTileNoteValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setTileCityValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setTileDateValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setTileContactWishValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setTileStatusValue(state: MutableState<String>, value: String) { state.value = value }

// The edit form's fields (EditMeetupForm): the same plain reads and writes.

internal fun readTitle(state: MutableState<String>): String = state.value
internal fun writeTitle(state: MutableState<String>, value: String) { state.value = value }
internal fun readDescription(state: MutableState<String>): String = state.value
internal fun writeDescription(state: MutableState<String>, value: String) { state.value = value }
internal fun readCity(state: MutableState<String>): String = state.value
internal fun writeCity(state: MutableState<String>, value: String) { state.value = value }
internal fun readVenue(state: MutableState<String>): String = state.value
internal fun writeVenue(state: MutableState<String>, value: String) { state.value = value }
internal fun readDate(state: MutableState<String>): String = state.value
internal fun writeDate(state: MutableState<String>, value: String) { state.value = value }
internal fun readTime(state: MutableState<String>): String = state.value
internal fun writeTime(state: MutableState<String>, value: String) { state.value = value }
internal fun readCategory(state: MutableState<String>): String = state.value
internal fun writeCategory(state: MutableState<String>, value: String) { state.value = value }
internal fun readActivity(state: MutableState<String>): String = state.value
internal fun writeActivity(state: MutableState<String>, value: String) { state.value = value }
internal fun readLanguage(state: MutableState<String>): String = state.value
internal fun writeLanguage(state: MutableState<String>, value: String) { state.value = value }
internal fun readVisibility(state: MutableState<String>): String = state.value
internal fun writeVisibility(state: MutableState<String>, value: String) { state.value = value }
internal fun readMaxParticipants(state: MutableState<String>): String = state.value
internal fun writeMaxParticipants(state: MutableState<String>, value: String) { state.value = value }
internal fun readParticipantDetails(state: MutableState<String>): String = state.value
internal fun writeParticipantDetails(state: MutableState<String>, value: String) { state.value = value }
internal fun readGenderRestriction(state: MutableState<String>): String = state.value
internal fun writeGenderRestriction(state: MutableState<String>, value: String) { state.value = value }
internal fun readAgeRecommendation(state: MutableState<Int>): Int = state.value
internal fun writeAgeRecommendation(state: MutableState<Int>, value: Int) { state.value = value }
internal fun readAgeDelta(state: MutableState<Int>): Int = state.value
internal fun writeAgeDelta(state: MutableState<Int>, value: Int) { state.value = value }
internal fun readManaging(state: MutableState<Boolean>): Boolean = state.value
internal fun writeManaging(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeConfirmDelete(state: MutableState<Boolean>, value: Boolean) { state.value = value }
// The update call may answer without a text.
internal fun writeManageStatus(state: MutableState<String>, value: String?) { state.value = value.orEmpty() }
