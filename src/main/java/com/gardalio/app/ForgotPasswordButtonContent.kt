/*
 * Row content for the forgot-password send button: a small spinner while a request is in flight,
 * otherwise the send-link label.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ForgotPasswordButtonContent(sending: MutableState<Boolean>, language: String) {
        // Reads sending.value during composition, so changing that shared state swaps spinner and
        // label with no other wiring.
        if (sending.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text(tx(language, "Link schicken", "Send link", "Αποστολή συνδέσμου", "Отправить ссылку", "发送链接"))
        }
}
