/*
 * Builds the login and registration screen. It remembers every input of the form, passes the
 * holders into the card, and opens the forgot-password dialog when the card sets its flag. The
 * dialog keeps its own state, gets only the e-mail typed so far, and its close callback clears the
 * flag again.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Login and registration. The form's input lives here, so it survives recompositions of the
 * card; the remembered login fills the e-mail field. onRegister takes registerAndLoad's order,
 * not the card's (name first).
 */
@Composable
internal fun AuthScreen(
    apiUrl: String,
    language: String,
    message: String,
    loading: Boolean,
    rememberedLogin: String,
    rememberLoginEnabled: Boolean,
    onLanguageChange: (String) -> Unit,
    onLogin: (email: String, password: String, rememberLogin: Boolean) -> Unit,
    onRegister: (email: String, password: String, displayName: String, city: String, profileType: String, birthDate: String, acceptedTerms: Boolean) -> Unit,
) {
    val context = LocalContext.current
    // remember reads rememberedLogin, and below rememberLoginEnabled, only on first composition; a
    // later change to either parameter does not reach the field or the checkbox.
    val emailState = remember { mutableStateOf(rememberedLogin) }
    val modeState = remember { mutableStateOf("login") }
    val nameState = remember { mutableStateOf("") }
    val cityState = remember { mutableStateOf("") }
    // Registration starts with the first profile type preselected, so the choice is never empty.
    val profileTypeState = remember { mutableStateOf(ProfileTypes.first()) }
    val passwordState = remember { mutableStateOf("") }
    val birthDateState = remember { mutableStateOf("") }
    val formErrorState = remember { mutableStateOf("") }
    val rememberLoginState = remember { mutableStateOf(rememberLoginEnabled) }
    val showForgotState = remember { mutableStateOf(false) }
    val acceptedTermsState = remember { mutableStateOf(false) }
    // Title and card are items of a lazy list, so the long registration form can scroll.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text("GardaLio", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = OmazingTheme.colors.text) }
        item {
            // The lambda reorders the card's arguments for onRegister. The card gives (name,
            // email, city, type, password, date, terms), and onRegister gets (email, password,
            // name, city, type, date, terms).
            AuthCardItem(
                language, onLanguageChange, emailState, loading, onLogin,
                { name, email, city, profileType, password, birthDate, acceptedTerms -> onRegister(email, password, name, city, profileType, birthDate, acceptedTerms) },
                message, modeState, nameState, cityState,
                profileTypeState, passwordState, birthDateState, formErrorState, rememberLoginState, showForgotState,
                acceptedTermsState, context,
            ).invoke(this)
        }
    }
    // The dialog sits outside the list and leaves the composition when the flag turns false, which
    // drops all its remembered state.
    if (showForgotState.value) {
        ForgotPasswordDialog(language, apiUrl, emailState.value) { showForgotState.value = false }
    }
}

// Its state starts fresh each time it opens, prefilled with the login form's address.
@Composable
private fun ForgotPasswordDialog(language: String, apiUrl: String, initialEmail: String, onClose: () -> Unit) {
    // Work launched on this scope is cancelled when the dialog closes and leaves the composition.
    val scope = rememberCoroutineScope()
    // An empty sentTo means nothing was sent yet; once it holds an address, the dialog switches to
    // its sent view.
    val sentTo = remember { mutableStateOf("") }
    // Starts from the login form's e-mail but is edited separately, so changes here do not reach
    // the form.
    val email = remember { mutableStateOf(initialEmail) }
    val error = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { ForgotPasswordConfirmButton(language, scope, apiUrl, onClose, sentTo, email, error, sending)() },
        dismissButton = if (sentTo.value.isBlank()) {
            { TextButton(onClick = onClose) { ForgotPasswordCancelLabel(language).invoke(this) } }
        } else {
            // After sending only the confirm button stays; dismissing from outside still calls
            // onClose.
            null
        },
        title = { Text(tx(language, "Passwort vergessen?", "Forgot your password?", "Ξέχασες τον κωδικό;", "Забыли пароль?", "忘记密码？")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (sentTo.value.isBlank()) {
                    Text(
                        tx(
                            language,
                            "Wir schicken dir einen Link, mit dem du ein neues Passwort setzt.",
                            "We will send you a link to set a new password.",
                            "Θα σου στείλουμε έναν σύνδεσμο για νέο κωδικό.",
                            "Мы отправим ссылку для установки нового пароля.",
                            "我们会发送一个用于设置新密码的链接。",
                        ),
                        color = OmazingTheme.colors.textMuted,
                    )
                    GlassTextField(t(language, "email"), email.value, {
                        email.value = it
                        // Any edit clears the old error, so it does not stay next to a new
                        // address.
                        error.value = ""
                    })
                } else {
                    // The wording is the same whether or not an account exists for the address.
                    Text(
                        tx(
                            language,
                            "Wenn es ein Konto zu ${sentTo.value} gibt, ist der Link unterwegs.",
                            "If there is an account for ${sentTo.value}, the link is on its way.",
                            "Αν υπάρχει λογαριασμός για ${sentTo.value}, ο σύνδεσμος στάλθηκε.",
                            "Если аккаунт ${sentTo.value} существует, ссылка уже в пути.",
                            "如果存在 ${sentTo.value} 的账号，链接已发出。",
                        ),
                    )
                }
                // Errors show in both views, below the input or below the confirmation.
                if (error.value.isNotBlank()) {
                    Text(error.value, color = OmazingTheme.colors.danger)
                }
            }
        },
        containerColor = OmazingTheme.colors.surface,
    )
}
