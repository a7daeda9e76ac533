/*
 * Row content that shows the text t returns for the privacy_save key in language.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PrivacySaveLabel(private val language: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(t(language, "privacy_save"))
    }
}
