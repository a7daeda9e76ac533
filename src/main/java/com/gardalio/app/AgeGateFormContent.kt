/*
 * Renders the one-time birth-date step and sends its input through a two-stage submit. The caller
 * hands in every piece of UI state as a MutableState, so the caller owns it and these functions
 * only read and write it. That state is the entered date, the error message, the busy flag and
 * whether the confirm dialog is open. Pressing the main button runs submitBirthDate, which sets
 * the error text and opens the dialog only on valid input. The dialog's confirm button then
 * receives the coroutine scope and onSubmit callback together with that same state.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * As a ColumnScope extension this must be called inside a Column, and its children stack in the
 * order written, so moving a block moves it on screen. The language string is passed unchanged to
 * every helper that builds text or controls.
 */
@Composable
internal fun ColumnScope.AgeGateFormContent(
    language: String,
    onLogout: () -> Unit,
    birthDate: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    confirmOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    onSubmit: suspend (String) -> Unit,
) {
    Text(tx(language, "Noch eine Angabe", "One more thing", "Ένα ακόμη στοιχείο", "Еще один шаг", "还差一步"), fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    tx(
                        language,
                        "GardaLio ist für reale Treffen unter Erwachsenen. Bitte bestätige einmalig dein Geburtsdatum.",
                        "GardaLio is for real-life meetups between adults. Please confirm your date of birth once.",
                        "Το GardaLio είναι για πραγματικές συναντήσεις ενηλίκων. Επιβεβαίωσε μία φορά την ημερομηνία γέννησης.",
                        "GardaLio — для реальных встреч взрослых. Подтвердите дату рождения один раз.",
                        "GardaLio 面向成年人的线下聚会。请确认一次你的出生日期。",
                    ),
                    color = OmazingTheme.colors.textMuted,
                )
                Text(
                    tx(
                        language,
                        "Dein Geburtsdatum sieht niemand. Dein Alter sehen andere nur, wenn du im Profil „Alter zeigen“ einschaltest.",
                        "Nobody sees your date of birth. Others only see your age if you turn on “Show age” in your profile.",
                        "Κανείς δεν βλέπει την ημερομηνία γέννησής σου. Οι άλλοι βλέπουν την ηλικία σου μόνο αν ενεργοποιήσεις το «Εμφάνιση ηλικίας» στο προφίλ.",
                        "Вашу дату рождения никто не видит. Ваш возраст другие видят, только если вы включите «Показывать возраст» в профиле.",
                        "没有人能看到你的出生日期。只有你在个人资料中开启“显示年龄”，其他人才能看到你的年龄。",
                    ),
                    color = OmazingTheme.colors.textMuted,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(8.dp))
                // Editing the date also empties the error, so a message left from a failed submit
                // disappears as soon as the user changes the input, and the error Text at the
                // bottom stops composing.
                BirthDateField(
                    language = language,
                    birthDate = birthDate.value,
                    onBirthDateChange = {
                        birthDate.value = it
                        error.value = ""
                    },
                )
                Spacer(Modifier.height(8.dp))
                // Disabled while busy is true, so validation cannot run and the dialog cannot be
                // reopened while that flag is set; the label composable reads the same busy state.
                Button(
                    onClick = {
                        submitBirthDate(language, birthDate, error, confirmOpen)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OmazingTheme.colors.accent,
                        contentColor = OmazingTheme.colors.onAccent,
                    ),
                ) { AgeGateSubmitLabel(language, busy) }
                // The dialog is composed only while confirmOpen is true. A dismiss request only
                // closes it, so the entered date and any error stay as they were.
                if (confirmOpen.value) {
                    AlertDialog(
                        onDismissRequest = { confirmOpen.value = false },
                        confirmButton = {
                            AgeGateConfirmButton(scope, onSubmit, language, confirmOpen, busy, birthDate, error)
                        },
                        dismissButton = {
                            AgeGateDismissButton(confirmOpen, language)
                        },
                        title = {
                            AgeGateDialogTitle(language)
                        },
                        text = {
                            Text(
                                tx(
                                    language,
                                    "Geburtsdatum",
                                    "Date of birth",
                                    "Ημερομηνία γέννησης",
                                    "Дата рождения",
                                    "出生日期",
                                ) + ": " + germanDate(birthDate.value) + "\n" +
                                    tx(
                                        language,
                                        "Du bist demnach",
                                        "That makes you",
                                        "Άρα είσαι",
                                        "Вам",
                                        "你现在",
                                    ) + " " + ageInYears(birthDate.value) + " " +
                                    tx(
                                        language,
                                        "Jahre alt.",
                                        "years old.",
                                        "ετών.",
                                        "лет.",
                                        "岁。",
                                    ) + "\n\n" +
                                    tx(
                                        language,
                                        "Danach kannst du es in der App nicht mehr ändern.",
                                        "You cannot change it in the app afterwards.",
                                        "Δεν αλλάζει αργότερα στην εφαρμογή.",
                                        "Позже изменить в приложении нельзя.",
                                        "之后无法在应用中修改。",
                                    ),
                            )
                        },
                        containerColor = OmazingTheme.colors.surface,
                    )
                }
                // Logout has no enabled condition, so it stays usable even while busy is true.
                TextButton(
                    onClick = onLogout,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(t(language, "logout")) }
                // A blank message, not only an empty one, stays hidden; submitBirthDate writes the
                // empty string for valid input, so a valid submit hides the message.
                if (error.value.isNotBlank()) {
                    Text(
                        error.value,
                        color = OmazingTheme.colors.danger,
                    )
                }
}

// Validates the entered birth date and opens the confirmation dialog only when no error remains.
private fun submitBirthDate(
    language: String,
    birthDate: MutableState<String>,
    error: MutableState<String>,
    confirmOpen: MutableState<Boolean>,
) {
    // Branches are checked in order, so isAdult only ever sees non-blank input. An empty field
    // yields the enter-your-date message and isAdult is never called. A non-blank date that
    // isAdult rejects yields the 18-and-over message. Otherwise the error becomes the empty
    // string.
    error.value = when {
        birthDate.value.isBlank() -> tx(
            language,
            "Bitte gib dein Geburtsdatum an.",
            "Please enter your date of birth.",
            "Συμπλήρωσε την ημερομηνία γέννησης.",
            "Укажите дату рождения.",
            "请填写出生日期。",
        )
        !isAdult(birthDate.value) -> tx(
            language,
            "GardaLio ist erst ab 18 Jahren nutzbar.",
            "GardaLio is only for people aged 18 and over.",
            "Το GardaLio είναι μόνο για άτομα 18 ετών και άνω.",
            "GardaLio доступен только с 18 лет.",
            "GardaLio 仅限 18 岁及以上用户使用。",
        )
        else -> ""
    }
    // This only ever sets confirmOpen to true; closing is left to the dialog's dismiss handling.
    if (error.value.isBlank()) {
        confirmOpen.value = true
    }
}
