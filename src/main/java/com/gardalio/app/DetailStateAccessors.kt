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
