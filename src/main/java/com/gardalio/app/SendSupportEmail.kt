/*
 * Fetches a support address from the backend at the session's API URL and opens a mailto intent
 * for it; a failed lookup gives an empty address.
 */
package com.gardalio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun sendSupportEmail(
    language: String,
    context: Context,
    status: MutableState<String>
) {
    val email = runCatching {
        ApiClient(SessionStore(context).apiUrl()).supportEmail()
    }.getOrDefault("")
    // Any value without an @, including that empty fallback, points the user to the in-app form
    // instead.
    if (email.contains("@")) {
        val opened = runCatching {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        // If starting the activity throws, the address is shown as status text.
        if (opened.isFailure) {
            status.value = "Support: $email"
        }
    } else {
        status.value = tx(
            language,
            "Bitte nutze das Formular hier - es landet direkt beim Support.",
            "Please use this form - it goes straight to support.",
            "Χρησιμοποίησε αυτή τη φόρμα.",
            "Пожалуйста, используйте эту форму.",
            "请使用此表单联系支持。"
        )
    }
}
