/*
 * Drives MainActivity under Robolectric through the account flows, with a local ApiServer behind
 * it. Each test sets up state through the server or the SessionStore, taps through the screens by
 * their visible English texts, then checks the outcome on the server through a fresh ApiClient.
 * The small helpers pick nodes in ways that avoid duplicate labels: dialog fields, navigation tabs
 * and the date picker's text input.
 */
package com.gardalio.app

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.gardalio.apiserver.ApiServer
import java.net.ServerSocket
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account jobs through MainActivity: register, forgot password, offline, age gate, language, navigation. */
@RunWith(RobolectricTestRunner::class)
class AppAccountJobsTest : AppTestBase() {
    /**
     * onNodeWithText fails if several nodes carry the text, so this is only used for labels that
     * appear once; the scroll comes first because the target may lie below the fold.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The only editable node inside a dialog: the date picker's input field or the forgot-password
     * address field.
     */
    private fun dialogField() = rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))

    /**
     * Limiting the match to nodes with the Tab role skips other texts that share the label, such
     * as a section heading.
     */
    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    /**
     * Waits up to 15 s until no node shows the text, and fails the test if it is still there by
     * then.
     */
    private fun gone(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Opens the birth-date button's picker (input mode) and types the date as the locale's digits (MMddyyyy). */
    private fun pickDate(button: String, digits: String) {
        // The picker dialog appears only after this tap has been composed.
        tap(button)
        // Typing into the field before it exists would fail, so the test waits until the dialog's
        // text field is in the tree.
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        // Replacement clears what the field already holds, so a second pick on the same picker
        // starts from empty.
        dialogField().performTextReplacement(digits)
        click("OK")
    }

    /**
     * A first sign-up without a name is refused by the form; filling the name and sending again
     * registers the account and opens the home screen for the city that was entered.
     */
    @Test fun registerWithAMissingNameThenLandOnTheStartScreen() {
        launch()
        waitFor("New here? Sign up")
        tap("New here? Sign up")
        waitFor("Choose your date of birth")
        field("Email").performTextInput("bea@example.org")
        field("City").performTextInput("Paphos")
        field("Password").performTextInput("secret123")
        // Typed month first: "05011990" comes back on the button as "Date of birth: 01.05.1990",
        // day first.
        pickDate("Choose your date of birth", "05011990")
        waitFor("Date of birth: 01.05.1990")
        rule.onNode(isToggleable() and hasAnySibling(hasText("I accept the terms of use and the privacy policy.")))
            .performScrollTo().performClick()
        // Index 1 is the second node labelled "Sign up", the one this test uses to send the form.
        rule.onAllNodesWithText("Sign up")[1].performScrollTo().performClick()
        waitFor("Please enter your name.")
        field("Name").performTextInput("Bea")
        rule.onAllNodesWithText("Sign up")[1].performScrollTo().performClick()
        waitFor("What's on in Paphos?")
        // login returns a pair; its second part is the profile, which shows that both the name and
        // the picked birth date reached the server.
        val me = runBlocking { ApiClient(server.url).login("bea@example.org", "secret123").second }
        assertEquals("Bea", me.displayName)
        assertTrue(me.birthDateSet)
    }

    /**
     * An address without "@" is answered with a prompt; a valid one gets the confirmation that
     * echoes the address, and "Back to login" closes the dialog.
     */
    @Test fun forgotPasswordRefusesAnAddressWithoutAtThenConfirms() {
        account("ann@example.org", "Ann")
        launch()
        waitFor("Forgot your password?")
        tap("Forgot your password?")
        waitFor("We will send you a link to set a new password.")
        dialogField().performTextInput("ann.example.org")
        click("Send link")
        waitFor("Please enter your email address.")
        dialogField().performTextReplacement("ann@example.org")
        click("Send link")
        waitFor("If there is an account for ann@example.org, the link is on its way.")
        click("Back to login")
        // Waiting for the dialog to go first keeps the next check from matching the login screen
        // behind the dialog.
        gone("Back to login")
        waitFor("Forgot your password?")
    }

    /**
     * A saved token with the server down leads to the offline screen; retrying while it is still
     * down keeps that screen, and retrying once it is back opens home.
     */
    @Test fun offlineWithAStoredTokenThenRetryOnceTheServerIsUp() {
        // A server on a fixed port, so the same address answers again after the restart.
        server.stop()
        // ServerSocket(0) lets the system pick a free port, and use closes that socket again
        // before the ApiServer binds the same port.
        server = ApiServer(ServerSocket(0).use { it.localPort }).start()
        val (token, _) = account("otto@example.org", "Otto")
        // Saved token and server address make the app start signed in against this server.
        store.save(token, server.url)
        // Stopped before launch, so the first load after start already fails.
        server.stop()
        launch()
        waitFor("No connection")
        waitFor("Try again")
        click("Try again")
        waitFor("Try again")
        waitFor("No connection")
        // Started again on the same port, so the stored address reaches it.
        server.start()
        click("Try again")
        waitFor("What's on in Limassol?")
        gone("No connection")
    }

    /**
     * An account with no birth date gets the gate on launch: no date is refused, an age under 18
     * is refused, and an adult date asks for a confirmation before it is saved.
     */
    @Test fun ageGateRefusesUnder18ThenConfirms() {
        // An empty birthDate gives an account whose profile has birthDateSet false, which the next
        // line checks.
        val (token, profile) = account("cleo@example.org", "Cleo", birthDate = "")
        assertTrue(!profile.birthDateSet)
        launchAs(token)
        waitFor("One more thing")
        click("Continue")
        waitFor("Please enter your date of birth.")
        // Ten years back from the current year: whether or not May 1 has passed, the age comes out
        // as 9 or 10, below 18.
        val young = LocalDate.now().year - 10
        pickDate("Choose your date of birth", "0501$young")
        waitFor("Date of birth: 01.05.$young")
        click("Continue")
        waitFor("GardaLio is only for people aged 18 and over.")
        // After a pick, the button is labelled with the chosen date, so the second pick taps it by
        // that new text.
        pickDate("Date of birth: 01.05.$young", "05011990")
        waitFor("Date of birth: 01.05.1990")
        click("Continue")
        waitFor("Confirm your date of birth")
        waitFor("That makes you", substring = true)
        click("Confirm")
        waitFor("What's on in Limassol?")
        // Checks the server, not the screen, for the saved birth date.
        assertTrue(runBlocking { ApiClient(server.url, token).me() }.birthDateSet)
    }

    /**
     * The language buttons on the login screen switch the texts before sign-in; the profile's
     * choice is saved both on the server and in the SessionStore.
     */
    @Test fun languageChangesOnTheAuthScreenAndInTheProfile() {
        val (token, _) = account("dora@example.org", "Dora")
        launch()
        waitFor("Forgot your password?")
        click("Deutsch")
        waitFor("Passwort vergessen?")
        waitFor("Neu hier? Registrieren")
        click("English")
        waitFor("Forgot your password?")
        field("Email").performTextInput("dora@example.org")
        field("Password").performTextInput("secret123")
        // Index 1 is the second node labelled "Log in", the one this test uses to submit.
        rule.onAllNodesWithText("Log in")[1].performClick()
        waitFor("What's on in Limassol?")
        tab("Profile")
        scrollTo("App settings")
        rule.onNodeWithText("Ελληνικά").performScrollTo().performClick()
        waitFor("Ρυθμίσεις app")
        waitFor("Προφίλ")
        // Polls the server's profile for up to 15 s, since the language is saved in the background
        // after the tap.
        rule.waitUntil(15_000) { runBlocking { ApiClient(server.url, token).me() }.preferredLanguage == "el" }
        assertEquals("el", store.language())
    }

    /**
     * The server announces version 0.2.66 with code 68; the test expects the update banner on Home
     * and on Map, and then walks through every tab.
     */
    @Test fun navigationBarThroughEverySectionWithTheUpdateBanner() {
        server.settings.versionCode = 68
        server.settings.versionName = "0.2.66"
        val (token, _) = account("eve@example.org", "Eve")
        launchAs(token)
        waitFor("What's on in Limassol?")
        waitFor("Version 0.2.66 is out")
        tab("Discover")
        waitFor("Overview")
        tab("Map")
        waitFor("Explore nearby")
        waitFor("Version 0.2.66 is out")
        tab("Meetups")
        waitFor("Upcoming")
        tab("Messages")
        waitFor("No chats yet.")
        tab("Profile")
        scrollTo("App settings")
        waitFor("App settings")
        tab("Home")
        waitFor("What's on in Limassol?")
        // The banner stays above every section; its button hands the APK address to the browser.
        click("Download update")
        // Robolectric's shadow records the intent started by the download button, and its data
        // must be the APK address the server announced.
        val opened = shadowOf(context as Application).nextStartedActivity
        assertEquals(server.settings.apkUrl, opened.dataString)
    }
}
