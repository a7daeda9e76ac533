package com.gardalio.app

import androidx.compose.runtime.MutableState

// The update call may answer without a text.
internal fun writeManageStatus(state: MutableState<String>, value: String?) { state.value = value.orEmpty() }
