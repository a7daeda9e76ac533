/*
 * Builds the privacy section of a column from shared Compose state: privacy holds the editable
 * settings and privacyStatus holds the message shown at the bottom. While privacy is null, only a
 * loading text appears. Once privacy is set, each choice or toggle writes a modified copy back
 * into privacy, and that write recomposes the section with the new value. The save button,
 * data-rights, blocked and muted sections all receive the same coroutine scope and privacyStatus.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The MutableState fields are shared with the caller, so a write made here is seen wherever the
 * same state object is read.
 */
internal class PrivacyColumnContent(
    private val language: String,
    private val user: UserProfile,
    private val context: Context,
    private val privacy: MutableState<PrivacySettings?>,
    private val scope: CoroutineScope,
    private val privacyStatus: MutableState<String>,
    private val onSavePrivacy: suspend (PrivacySettings) -> PrivacySettings,
    private val profileExtraApi: ExtraApi?,
    private val onCreateDataRequest: suspend (String, String) -> String,
    private val onLoadPrivacy: suspend () -> PrivacySettings,
    private val blockedUsers: MutableState<List<MemberProfile>>,
    private val onUnblockUser: suspend (String) -> Unit,
    private val mutedUsers: MutableState<List<MemberProfile>>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(t(language, "privacy_title"), fontWeight = FontWeight.SemiBold)
        Text(t(language, "privacy_body"), color = OmazingTheme.colors.textMuted)
        AgeVisibilityRow(user, language)
        LegalLinkPanel(language, context)
        // The value is read once into a local so the null check smart-casts it and every row below
        // uses the same snapshot; a later write to privacy triggers recomposition, which reads the
        // new value.
        val currentPrivacy = privacy.value
        if (currentPrivacy == null) {
            Text(
                tx(language, "Lade Datenschutz...", "Loading privacy...", "Φόρτωση privacy...", "Загружаем privacy...", "正在加载隐私设置..."),
                color = OmazingTheme.colors.textFaint
            )
        } else {
            Text(t(language, "profile_visible_for"), color = OmazingTheme.colors.textMuted)
            // Each pair maps a stored key to its visible label, and the lambda receives the key:
            // choosing Private stores "private" in profileVisibility, and copy leaves every other
            // field unchanged.
            ChoiceRow(
                listOf("members" to tx(language, "Mitglieder", "Members", "Μέλη", "Участники", "成员"), "public" to visibilityLabel("public", language), "private" to tx(language, "Privat", "Private", "Ιδιωτικό", "Приватно", "私密")),
                currentPrivacy.profileVisibility
            ) { privacy.value = currentPrivacy.copy(profileVisibility = it) }
            Text(t(language, "location_visible"), color = OmazingTheme.colors.textMuted)
            ChoiceRow(
                listOf("city" to t(language, "city"), "hidden" to tx(language, "Versteckt", "Hidden", "Κρυφό", "Скрыто", "隐藏"), "exact" to tx(language, "Genau", "Exact", "Ακριβές", "Точно", "精确")),
                currentPrivacy.locationVisibility
            ) { privacy.value = currentPrivacy.copy(locationVisibility = it) }
            PreferenceRow(
                tx(language, "Mitgliedersuche", "Member search", "Αναζήτηση μελών", "Поиск участников", "成员搜索"),
                tx(language, "Andere können dich finden", "Others can find you", "Οι άλλοι μπορούν να σε βρουν", "Другие могут найти вас", "其他人可以找到你"),
                currentPrivacy.allowMemberSearch
            ) { privacy.value = currentPrivacy.copy(allowMemberSearch = it) }
            Collapsible(
                tx(language, "Einwilligungen", "Consents", "Συγκαταθέσεις", "Согласия", "同意项"),
                subtitle = tx(language, "Datenschutz, AGB, Analyse, Werbung", "Privacy, terms, analytics, marketing", "Privacy, όροι, analytics", "Конфиденциальность, условия", "隐私、条款、分析、营销")
            ) { PrivacyPreferences(language, currentPrivacy, privacy)(this) }
            // The click captures the currentPrivacy snapshot from the latest composition, which
            // already contains every edit written to privacy before the click.
            Button(
                onClick = { scope.launch { SavePrivacyAction(onSavePrivacy, currentPrivacy, privacy, privacyStatus)(this) } },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent)
            ) { PrivacySaveLabel(language)(this) }
            Collapsible(t(language, "data_rights"), subtitle = tx(language, "Auskunft, Export, Löschung, Widerruf", "Access, export, deletion, withdrawal", "Πρόσβαση, εξαγωγή, διαγραφή", "Доступ, экспорт, удаление", "访问、导出、删除、撤回")) {
                DataRightsContent(language, scope, privacyStatus, onCreateDataRequest, privacy, onLoadPrivacy)
            }
            // The count in the title reads blockedUsers.value, so the header updates whenever the
            // list state is replaced.
            Collapsible("${tx(language, "Blockierte Mitglieder", "Blocked members", "Αποκλεισμένα μέλη", "Заблокированные", "已屏蔽成员")} (${blockedUsers.value.size})") {
                with(BlockedUsersList(language, blockedUsers, scope, privacyStatus, onUnblockUser)) { Content() }
            }
            // The muted section appears only when an ExtraApi exists; because the property is a
            // private val, the check smart-casts it to non-null for MutedUsersContent.
            if (profileExtraApi != null) {
                Collapsible("${tx(language, "Stummgeschaltete Mitglieder", "Muted members", "Μέλη σε σίγαση", "Заглушённые", "已静音成员")} (${mutedUsers.value.size})") {
                    MutedUsersContent(language, mutedUsers, scope, privacyStatus, profileExtraApi)
                }
            }
            // Empty or whitespace-only statuses show nothing; a message beginning with "Konnte" or
            // "Anfrage fehl" uses danger, and any other text uses accent.
            if (privacyStatus.value.isNotBlank()) {
                // Failure messages start with these prefixes and are shown in the danger color
                Text(
                    privacyStatus.value,
                    color = if (privacyStatus.value.startsWith("Konnte") || privacyStatus.value.startsWith("Anfrage fehl")) OmazingTheme.colors.danger else OmazingTheme.colors.accent
                )
            }
        }
    }
}
