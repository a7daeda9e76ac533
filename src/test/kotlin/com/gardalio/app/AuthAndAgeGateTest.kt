package com.gardalio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.gardalio.apiserver.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AuthAndAgeGateTest {
    @get:Rule val rule = createEmptyComposeRule()

    // The app's manifest has no plain ComponentActivity to launch, so the test builds one.
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    // Clicks through the semantics action: the node may lie below the small test window.
    private fun click(label: String) = button(label).performSemanticsAction(SemanticsActions.OnClick)

    @Test fun registerFormChecksEachFieldBeforeSending() {
        val name = mutableStateOf("")
        val email = mutableStateOf("")
        val city = mutableStateOf("")
        val password = mutableStateOf("")
        val birthDate = mutableStateOf("")
        val formError = mutableStateOf("")
        val mode = mutableStateOf("register")
        val terms = mutableStateOf(false)
        val sent = mutableListOf<List<Any>>()
        show {
            LazyColumn {
                item {
                    AuthCardItem(
                        "en", {}, email, false, { _, _, _ -> },
                        { n, e, c, type, pw, birth, accepted -> sent += listOf(n, e, c, type, pw, birth, accepted) },
                        "", mode, name, city, mutableStateOf("local"), password, birthDate, formError,
                        mutableStateOf(false), mutableStateOf(false), terms, ApplicationProvider.getApplicationContext(),
                    ).invoke(this)
                }
            }
        }
        fun submitExpecting(error: String) {
            click("Sign up")
            rule.waitForIdle()
            assertEquals(error, formError.value)
        }
        submitExpecting("Please enter your name.")
        name.value = " Ann "
        email.value = "ann.example.org"
        submitExpecting("Please enter your email address.")
        email.value = "ann@example.org"
        password.value = "long-enough"
        birthDate.value = LocalDate.now().minusYears(18).plusDays(1).toString()
        submitExpecting("GardaLio is only for people aged 18 and over.")
        birthDate.value = LocalDate.now().minusYears(30).toString()
        submitExpecting("Please accept the terms of use.")
        rule.onNodeWithText("Please accept the terms of use.").assertExists()
        assertTrue(sent.isEmpty())
        terms.value = true
        city.value = "Limassol "
        submitExpecting("")
        assertEquals(listOf<Any>("Ann", "ann@example.org", "Limassol", "local", "long-enough", birthDate.value, true), sent.single())
    }

    @Test fun ageGateRefusesUnder18AndTakesABirthdayToday() {
        val birthDate = mutableStateOf("")
        val error = mutableStateOf("")
        val busy = mutableStateOf(false)
        val confirmOpen = mutableStateOf(false)
        val submitted = mutableListOf<String>()
        show {
            val scope = rememberCoroutineScope()
            Column {
                AgeGateFormContent("en", {}, birthDate, error, busy, confirmOpen, scope) {
                    submitted += it
                    throw ApiException(409, "Your date of birth is already confirmed and cannot be changed.")
                }
            }
        }
        click("Continue")
        assertEquals("Please enter your date of birth.", error.value)
        // 18 tomorrow: still 17.
        birthDate.value = LocalDate.now().minusYears(18).plusDays(1).toString()
        click("Continue")
        assertEquals("GardaLio is only for people aged 18 and over.", error.value)
        assertFalse(confirmOpen.value)
        // 18 today: in, and the dialog states the date and the age.
        val birthday = LocalDate.now().minusYears(18)
        birthDate.value = birthday.toString()
        click("Continue")
        assertEquals("", error.value)
        assertTrue(confirmOpen.value)
        val shown = "%02d.%02d.%d".format(birthday.dayOfMonth, birthday.monthValue, birthday.year)
        rule.onNodeWithText("Date of birth: $shown\nThat makes you 18 years old.", substring = true).assertExists()
        // A failed submit shows the server's words and leaves the form usable.
        click("Confirm")
        rule.waitUntil(5_000) { !busy.value && error.value.isNotBlank() }
        assertEquals(listOf(birthday.toString()), submitted)
        rule.onNodeWithText("Your date of birth is already confirmed and cannot be changed.").assertExists()
    }

    @Test fun forgotPasswordRefusesAnAddressWithoutAtAndSendsAValidOne() {
        val server = ApiServer(port = 0).start()
        try {
            val sentTo = mutableStateOf("")
            val email = mutableStateOf("  ann.example.org ")
            val error = mutableStateOf("")
            val sending = mutableStateOf(false)
            show {
                val scope = rememberCoroutineScope()
                ForgotPasswordDialogContent("en", scope, server.url, {}, sentTo, email, error, sending)()
            }
            click("Send link")
            rule.waitForIdle()
            assertEquals("Please enter your email address.", error.value)
            assertFalse(sending.value)
            assertEquals("", sentTo.value)
            // The send itself, run here directly: a coroutine that hops threads inside a test
            // composition leaves Compose busy for the next test under Robolectric.
            error.value = ""
            runBlocking { ForgotPasswordSubmit("ann@example", "en", server.url, sentTo, sending, error)() }
            assertEquals("Please enter a valid e-mail address.", error.value)
            assertEquals("", sentTo.value)
            error.value = ""
            sending.value = true
            runBlocking { ForgotPasswordSubmit("ann@example.org", "en", server.url, sentTo, sending, error)() }
            assertEquals("ann@example.org", sentTo.value)
            assertEquals("", error.value)
            assertFalse(sending.value)
            rule.onNode(hasText("Back to login") and hasClickAction()).assertExists()
        } finally {
            server.stop()
        }
    }
}
