/*
 * Draws the shared login and registration form from state holders owned by its caller and switches
 * which fields show on the mode string. On submit it first runs authFormError, and only an empty
 * result lets it call onRegister or onLogin. Name, e-mail and city are trimmed; the password is
 * passed exactly as typed. A local form error and the server's message can both show, one below
 * the other. Switching mode clears the form error but keeps everything already typed.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The login and register form (modeState "login" or "register"). Submit checks the form first;
 * a problem goes to formErrorState and nothing is sent. message is the last answer of the server.
 */
@Composable
internal fun AuthCardContent(
    language: String,
    onLanguageChange: (String) -> Unit,
    emailState: MutableState<String>,
    loading: Boolean,
    onLogin: (email: String, password: String, rememberLogin: Boolean) -> Unit,
    onRegister: (displayName: String, email: String, city: String, profileType: String, password: String, birthDate: String, acceptedTerms: Boolean) -> Unit,
    message: String,
    modeState: MutableState<String>,
    nameState: MutableState<String>,
    cityState: MutableState<String>,
    profileTypeState: MutableState<String>,
    passwordState: MutableState<String>,
    birthDateState: MutableState<String>,
    formErrorState: MutableState<String>,
    rememberLoginState: MutableState<Boolean>,
    showForgotState: MutableState<Boolean>,
    acceptedTermsState: MutableState<Boolean>,
    // Handed on by AuthCardItem; the form itself needs none.
    context: Context,
) {
    // Any mode other than "register" draws the login form.
    val register = modeState.value == "register"
    LanguagePicker(language, onLanguageChange)
    Text(t(language, if (register) "register" else "login"), fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
    if (register) {
        GlassTextField(t(language, "name"), nameState.value, { nameState.value = it })
    }
    GlassTextField(t(language, "email"), emailState.value, { emailState.value = it })
    if (register) {
        GlassTextField(t(language, "city"), cityState.value, { cityState.value = it })
        // Profile type is picked from ProfileTypes rather than typed, so authFormError does not
        // check it.
        ChoiceRow(ProfileTypes.map { it to profileTypeLabel(it, language) }, profileTypeState.value) { profileTypeState.value = it }
    }
    GlassTextField(
        tx(language, "Passwort", "Password", "Κωδικός", "Пароль", "密码"),
        passwordState.value,
        { passwordState.value = it },
        password = true,
        language = language,
    )
    if (register) {
        // The birth date may stay empty here. A chosen date that cannot be read counts as age 0 in
        // ageInYears, so it is reported as under 18.
        BirthDateField(language, birthDateState.value) { birthDateState.value = it }
        CheckRow(
            acceptedTermsState,
            tx(
                language,
                "Ich akzeptiere die Nutzungsbedingungen und die Datenschutzerklärung.",
                "I accept the terms of use and the privacy policy.",
                "Αποδέχομαι τους όρους χρήσης και την πολιτική απορρήτου.",
                "Я принимаю условия использования и политику конфиденциальности.",
                "我接受使用条款和隐私政策。",
            ),
        )
    } else {
        // In login mode the second checkbox is the remember flag handed to onLogin instead of the
        // terms.
        CheckRow(rememberLoginState, tx(language, "E-Mail merken", "Remember e-mail", "Απομνημόνευση email", "Запомнить email", "记住邮箱"))
    }
    if (formErrorState.value.isNotBlank()) {
        Text(formErrorState.value, color = OmazingTheme.colors.danger)
    }
    if (message.isNotBlank()) {
        Text(message, color = OmazingTheme.colors.danger)
    }
    // The result is stored before it is tested, so a corrected form clears its old error on the
    // next tap, and a new problem replaces the old one.
    Button(
        onClick = {
            formErrorState.value = authFormError(
                language, register, nameState.value, emailState.value, passwordState.value, birthDateState.value, acceptedTermsState.value,
            )
            if (formErrorState.value.isBlank()) {
                if (register) {
                    onRegister(nameState.value.trim(), emailState.value.trim(), cityState.value.trim(), profileTypeState.value, passwordState.value, birthDateState.value, acceptedTermsState.value)
                } else {
                    // For login only the e-mail is trimmed; the password goes on exactly as typed.
                    onLogin(emailState.value.trim(), passwordState.value, rememberLoginState.value)
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !loading,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = OmazingTheme.colors.accent,
            contentColor = OmazingTheme.colors.onAccent,
        ),
    ) { SubmitButtonContent(loading, language, modeState).invoke(this) }
    // The link only sets a flag; the dialog is opened by the caller that owns showForgotState.
    if (!register) {
        TextButton(onClick = { showForgotState.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text(tx(language, "Passwort vergessen?", "Forgot your password?", "Ξέχασες τον κωδικό;", "Забыли пароль?", "忘记密码？"))
        }
    }
    // Switching mode keeps every field's value, so an e-mail typed for login is still there in the
    // registration form.
    TextButton(
        onClick = {
            modeState.value = if (register) "login" else "register"
            formErrorState.value = ""
        },
        modifier = Modifier.fillMaxWidth(),
    ) { ModeSwitchLabel(language, modeState).invoke(this) }
}

@Composable
private fun CheckRow(checked: MutableState<Boolean>, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the box toggles; the label beside it is plain text and does not react to taps.
        Checkbox(
            checked = checked.value,
            onCheckedChange = { checked.value = it },
            colors = CheckboxDefaults.colors(checkedColor = OmazingTheme.colors.accent, checkmarkColor = OmazingTheme.colors.onAccent),
        )
        Text(label, color = OmazingTheme.colors.textMuted, fontSize = 14.sp)
    }
}

// The server's own rules, checked before anything is sent; the first problem is shown.
private fun authFormError(
    language: String,
    register: Boolean,
    name: String,
    email: String,
    password: String,
    birthDate: String,
    acceptedTerms: Boolean,
): String = when {
    // Checks run in order and the first match wins: a registration with a blank name and no @ in
    // the e-mail reports only the name.
    register && name.isBlank() -> tx(language, "Bitte gib deinen Namen ein.", "Please enter your name.", "Συμπλήρωσε το όνομά σου.", "Введите имя.", "请输入姓名。")
    // The e-mail check only looks for an @ after trimming, so "a@" passes while "anna.example"
    // does not.
    !email.trim().contains("@") -> tx(language, "Bitte gib deine E-Mail-Adresse ein.", "Please enter your email address.", "Συμπλήρωσε τη διεύθυνση email σου.", "Введите адрес email.", "请输入邮箱地址。")
    // Only login requires a password, and isEmpty lets a password of spaces through; registration
    // does not check the password here.
    !register && password.isEmpty() -> tx(language, "Bitte gib dein Passwort ein.", "Please enter your password.", "Συμπλήρωσε τον κωδικό σου.", "Введите пароль.", "请输入密码。")
    // Without a date the age gate asks for it after registering; a given one must be 18+.
    register && birthDate.isNotBlank() && !isAdult(birthDate) -> tx(language, "GardaLio ist erst ab 18 Jahren nutzbar.", "GardaLio is only for people aged 18 and over.", "Το GardaLio είναι μόνο για άτομα 18 ετών και άνω.", "GardaLio доступен только с 18 лет.", "GardaLio 仅限 18 岁及以上用户使用。")
    // Terms are checked last, so a missing name, a bad e-mail or an underage date is reported
    // before them.
    register && !acceptedTerms -> tx(language, "Bitte akzeptiere die Nutzungsbedingungen.", "Please accept the terms of use.", "Αποδέξου τους όρους χρήσης.", "Примите условия использования.", "请接受使用条款。")
    else -> ""
}
