/*
 * Shows a fixed-label bio text field whose edits are written straight into the shared editBio
 * state, so its holder sees every change.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditBioField(
    private val editBio: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        GlassTextField("Bio", editBio.value, { editBio.value = it })
    }
}
