/*
 * Renders the support form of a profile column and starts its two send paths. Category, subject
 * and message live in caller-owned MutableState objects, so edits survive recomposition and the
 * send step can read them. profileStatus and supportSending are shared the same way. One button
 * launches an email hand-off on the given scope. The other marks sending as started and launches
 * ticket creation with all of these states.
 */
package com.gardalio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each MutableState is held by reference, so writes made here and in the launched coroutines reach
 * whoever owns it. onCreateSupportTicket is a suspend function returning a String, and it is only
 * passed on, never called here.
 */
internal class ProfileSupportContent(
    private val language: String,
    private val supportCategory: MutableState<String>,
    private val supportSubject: MutableState<String>,
    private val supportBody: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val profileStatus: MutableState<String>,
    private val supportSending: MutableState<Boolean>,
    private val onCreateSupportTicket: suspend (category: String, subject: String, message: String) -> String,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("Support", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(tx(language, "Schreib uns dein Anliegen - das Team antwortet dir.", "Tell us what's up - the team will get back to you.", "Tickets και privacy requests στο admin.", "Тикеты и вопросы в support inbox.", "工单、账单和隐私请求进入后台。"), color = OmazingTheme.colors.textMuted)
        // The first of each pair is a fixed key such as "billing", while the label varies with
        // language. supportCategory.value is passed as the current selection, and the callback
        // stores whatever ChoiceRow reports back into it.
        ChoiceRow(
            listOf(
                "technical" to tx(language, "Technik", "Technical", "Τεχνικό", "Техника", "技术"),
                "account" to tx(language, "Konto", "Account", "Λογαριασμός", "Аккаунт", "账号"),
                "billing" to tx(language, "Abo & Zahlung", "Billing", "Billing", "Оплата", "账单"),
                "privacy" to tx(language, "Datenschutz", "Privacy", "Privacy", "Приватность", "隐私"),
                "report" to tx(language, "Meldung", "Report", "Αναφορά", "Жалоба", "举报"),
                "event" to tx(language, "Treffen", "Meetup", "Συνάντηση", "Встреча", "聚会"),
            ),
            supportCategory.value,
        ) { supportCategory.value = it }
        // Both fields write straight into the shared states on every edit, with no trimming or
        // length check at this point.
        GlassTextField(tx(language, "Betreff", "Subject", "Θέμα", "Тема", "主题"), supportSubject.value) { supportSubject.value = it }
        Spacer(Modifier.height(8.dp))
        GlassTextField(tx(language, "Nachricht", "Message", "Μήνυμα", "Сообщение", "消息"), supportBody.value) { supportBody.value = it }
        Spacer(Modifier.height(8.dp))
        // Both buttons take weight 1f, so the row's width is split evenly with 8.dp between them.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The email path has no sending guard and is never disabled, so each tap launches
            // another sendSupportEmail on scope.
            OutlinedButton(
                onClick = { scope.launch { sendSupportEmail(language, context, profileStatus) } },
                Modifier.weight(1f),
                border = BorderStroke(1.dp, OmazingTheme.colors.line),
                shape = RoundedCornerShape(8.dp),
            ) { Text("Open email") }
            // The flag is set before launching, so the button is disabled at the next
            // recomposition. Nothing here clears it; createSupportTicket gets the handle for that.
            Button(
                enabled = !supportSending.value,
                onClick = {
                    supportSending.value = true
                    scope.launch {
                        // The states are handed over as MutableState objects rather than their
                        // current values, so the coroutine sees subject and body as they are when
                        // it runs, and profileStatus can be updated from there.
                        createSupportTicket(
                            onCreateSupportTicket = onCreateSupportTicket,
                            language = language,
                            supportCategory = supportCategory,
                            supportSubject = supportSubject,
                            supportBody = supportBody,
                            supportSending = supportSending,
                            profileStatus = profileStatus,
                        )
                    }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = OmazingTheme.colors.accent, contentColor = OmazingTheme.colors.onAccent),
            ) { Text(if (supportSending.value) tx(language, "Sendet...", "Sending...", "Αποστέλλει...", "Отправляем...", "发送中...") else tx(language, "Senden", "Send", "Αποστολή", "Отправить", "发送")) }
        }
    }
}
