/*
 * Renders the send button's label inside a Row. Reading supportSending.value here makes the label
 * recompose when the flag changes, switching between the idle and in-progress wording.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.SupportSendLabel(language: String, supportSending: MutableState<Boolean>) {
    val isSending = supportSending.value
    Text(
        tx(
            language,
            if (isSending) "Sende..." else "Senden",
            if (isSending) "Sending..." else "Send",
            if (isSending) "Αποστολή..." else "Αποστολή",
            if (isSending) "Отправка..." else "Отправить",
            if (isSending) "发送中..." else "发送"
        )
    )
}
