/*
 * Provides the privacy and legal parts of the profile: the site's privacy, terms and admin pages,
 * the age visibility control and the data-rights request form. Page addresses are built from the
 * API URL in SessionStore with a trailing /api removed, so every page follows the server the app
 * is set to. DataRightsContent keeps the chosen type and details as remembered state and sends
 * them through the caller's suspend lambda. It writes one status message per attempt.
 */
package com.gardalio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Web pages live on the site the app's API belongs to, so they follow the configured server.
private fun openWebPage(context: Context, path: String) {
    // An API URL ending in /api becomes the site root, and the path is appended to it; a URL
    // without that suffix is used unchanged.
    val site = SessionStore(context).apiUrl().removeSuffix("/api")
    // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. runCatching swallows
    // failures such as no app handling the link, in which case the tap does nothing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(site + path)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** The age stays hidden until the member shows it; the server only takes "show". */
@Composable
internal fun AgeVisibilityRow(user: UserProfile, language: String) {
    val extraApi = LocalExtraApi.current
    val scope = rememberCoroutineScope()
    val ageSwitchBusy = remember { mutableStateOf(false) }
    val ageStatus = remember { mutableStateOf("") }
    // Once the age is visible, no control to hide it is offered; only the text with the age
    // appears.
    if (user.ageVisible) {
        Text(tx(language, "Dein Alter ist sichtbar: ${user.age}", "Your age is visible: ${user.age}", "Η ηλικία σου είναι ορατή: ${user.age}", "Ваш возраст виден: ${user.age}", "你的年龄可见：${user.age}"), color = OmazingTheme.colors.textMuted)
    } else {
        // The busy flag is set before launching, so the button is disabled at once;
        // showAgeOnProfile gets the flag and the status holder.
        OutlinedButton(
            onClick = {
                ageSwitchBusy.value = true
                scope.launch { showAgeOnProfile(extraApi, language, ageSwitchBusy, ageStatus) }
            },
            enabled = !ageSwitchBusy.value,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, OmazingTheme.colors.line),
        ) { Text(tx(language, "Mein Alter im Profil zeigen", "Show my age on my profile", "Εμφάνιση ηλικίας στο προφίλ", "Показывать мой возраст", "在资料中显示年龄")) }
    }
    // Messages here are always drawn in the danger colour.
    if (ageStatus.value.isNotBlank()) Text(ageStatus.value, color = OmazingTheme.colors.danger, fontSize = 12.sp)
}

@Composable
internal fun LegalLinkPanel(language: String, context: Context) {
    Row {
        // Both links go through openWebPage, so they open on the configured server's site.
        TextButton(onClick = { openWebPage(context, "/privacy") }) { Text(tx(language, "Datenschutzerklärung", "Privacy policy", "Πολιτική απορρήτου", "Политика конфиденциальности", "隐私政策")) }
        TextButton(onClick = { openWebPage(context, "/terms") }) { Text(tx(language, "AGB", "Terms", "Όροι", "Условия", "条款")) }
    }
}

/** A request about the member's data; the privacy settings are reloaded, a withdrawal may change them. */
@Composable
internal fun DataRightsContent(
    language: String,
    scope: CoroutineScope,
    privacyStatus: MutableState<String>,
    onCreateDataRequest: suspend (String, String) -> String,
    privacy: MutableState<PrivacySettings?>,
    onLoadPrivacy: suspend () -> PrivacySettings,
) {
    // Remembered without keys: the type starts as "access" and the details start empty, and both
    // survive recomposition.
    val type = remember { mutableStateOf("access") }
    val details = remember { mutableStateOf("") }
    ChoiceRow(
        listOf(
            "access" to tx(language, "Auskunft", "Access", "Πρόσβαση", "Доступ", "访问"),
            "export" to tx(language, "Export", "Export", "Εξαγωγή", "Экспорт", "导出"),
            "deletion" to tx(language, "Löschung", "Deletion", "Διαγραφή", "Удаление", "删除"),
            "withdrawal" to tx(language, "Widerruf", "Withdrawal", "Ανάκληση", "Отзыв", "撤回"),
        ),
        type.value,
    ) { type.value = it }
    GlassTextField(tx(language, "Details", "Details", "Λεπτομέρειες", "Подробности", "详情"), details.value, { details.value = it }, language = language)
    OutlinedButton(
        onClick = {
            scope.launch {
                // The try is an expression. The status becomes the success text after every step
                // has run, or the prefixed error if sending throws.
                privacyStatus.value = try {
                    onCreateDataRequest(type.value, details.value)
                    // Details are cleared only after the request is accepted, so a failed send
                    // keeps the text for another try.
                    details.value = ""
                    // A failed reload keeps the previous settings and does not turn the sent
                    // request into a failure.
                    privacy.value = runCatching { onLoadPrivacy() }.getOrDefault(privacy.value)
                    tx(language, "Anfrage gesendet.", "Request sent.", "Το αίτημα στάλθηκε.", "Запрос отправлен.", "请求已发送。")
                } catch (e: Exception) {
                    prefixedApiError(language, tx(language, "Anfrage fehlgeschlagen", "Request failed", "Το αίτημα απέτυχε", "Запрос не удался", "请求失败"), e)
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, OmazingTheme.colors.line),
    ) { Text(tx(language, "Anfrage senden", "Send request", "Αποστολή αιτήματος", "Отправить запрос", "发送请求")) }
}

@Composable
internal fun AdminWebButton(language: String, context: Context) {
    // Opens the site's /admin page through openWebPage, on the same server as the API.
    OutlinedButton(
        onClick = { openWebPage(context, "/admin") },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, OmazingTheme.colors.line),
    ) { Text(tx(language, "Admin-Web öffnen", "Open admin web", "Άνοιγμα admin web", "Открыть админку", "打开管理后台")) }
}
