/*
 * Offers the support categories as a ChoiceRow bound to the shared supportCategory state.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SupportCategoryChoice(
    private val supportCategory: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Each pair couples a lowercase English key with a German label. The callback stores
        // whatever value ChoiceRow reports into supportCategory, and the current value is passed
        // back as the selection.
        ChoiceRow(listOf("technical" to "Technik", "account" to "Konto", "billing" to "Abo & Zahlung", "privacy" to "Datenschutz", "report" to "Meldung", "event" to "Treffen"), supportCategory.value, { supportCategory.value = it })
    }
}
