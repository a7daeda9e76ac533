/*
 * Draws four preference rows in a fixed order: privacy, terms, analytics and marketing. Each row
 * reads one Boolean from privacySettings and, on change, writes into privacyState a copy of
 * privacySettings with only that field replaced. Rows read checked from privacySettings rather
 * than privacyState, so a toggle appears only once this is built again with the new value.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Four consent switches bound to one PrivacySettings value. Toggling only writes privacyState;
 * nothing here persists the change.
 */
internal class PrivacyPreferences(
    private val language: String,
    private val privacySettings: PrivacySettings,
    private val privacyState: MutableState<PrivacySettings?>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        run {
            // remember is keyed on both privacyState and privacySettings, so the callback is
            // rebuilt whenever either one changes. The copy then always starts from the current
            // settings; without the keys the callback would keep the first settings and undo later
            // changes. The first two rows share a fixed subtitle that is not passed through tx.
            PreferenceRow(
                title = tx(
                    language,
                    de = "Datenschutz akzeptiert",
                    en = "Privacy accepted",
                    gr = "Privacy αποδεκτό",
                    ru = "Privacy принято",
                    zh = "已接受隐私政策"
                ),
                subtitle = "Version 2026-06-07",
                checked = privacySettings.privacyPolicyAccepted,
                onCheckedChange = remember(privacyState, privacySettings) { { checked: Boolean -> privacyState.value = privacySettings.copy(privacyPolicyAccepted = checked) } }
            )
            // This row follows the same pattern as the one above, and only termsAccepted differs
            // in the copy.
            PreferenceRow(
                title = tx(
                    language,
                    de = "AGB akzeptiert",
                    en = "Terms accepted",
                    gr = "Όροι αποδεκτοί",
                    ru = "Условия приняты",
                    zh = "已接受条款"
                ),
                subtitle = "Version 2026-06-07",
                checked = privacySettings.termsAccepted,
                onCheckedChange = remember(privacyState, privacySettings) { { checked: Boolean -> privacyState.value = privacySettings.copy(termsAccepted = checked) } }
            )
            // For example, with all four fields false, turning this on writes a copy where
            // analyticsConsent is true and the other three stay false.
            PreferenceRow(
                title = tx(
                    language,
                    de = "Analyse",
                    en = "Analytics",
                    gr = "Analytics",
                    ru = "Аналитика",
                    zh = "分析"
                ),
                subtitle = tx(
                    language,
                    de = "Nutzungsanalyse nur mit Einwilligung",
                    en = "Usage analytics only with consent",
                    gr = "Ανάλυση χρήσης μόνο με συγκατάθεση",
                    ru = "Аналитика только с согласием",
                    zh = "仅在同意后进行使用分析"
                ),
                checked = privacySettings.analyticsConsent,
                onCheckedChange = remember(privacyState, privacySettings) { { checked: Boolean -> privacyState.value = privacySettings.copy(analyticsConsent = checked) } }
            )
            // In the last row, withdrawing consent means switching marketingConsent back to false
            // in privacyState.
            PreferenceRow(
                title = tx(
                    language,
                    de = "Werbe-Einwilligung",
                    en = "Marketing consent",
                    gr = "Συγκατάθεση marketing",
                    ru = "Согласие на маркетинг",
                    zh = "营销同意"
                ),
                subtitle = tx(
                    language,
                    de = "Kann jederzeit widerrufen werden",
                    en = "Can be withdrawn anytime",
                    gr = "Μπορεί να ανακληθεί οποτεδήποτε",
                    ru = "Можно отозвать в любое время",
                    zh = "可随时撤回"
                ),
                checked = privacySettings.marketingConsent,
                onCheckedChange = remember(privacyState, privacySettings) { { checked: Boolean -> privacyState.value = privacySettings.copy(marketingConsent = checked) } }
            )
        }
    }
}
