package com.gardalio.app

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Every job through MainActivity against the stand-in server, started in-process. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: ApiServer
    private var activity: ActivityController<MainActivity>? = null
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val store get() = SessionStore(context)

    @Before fun start() {
        server = ApiServer(adminEmails = setOf("staff@example.org")).start()
        store.saveApiUrl(server.url)
        store.saveLanguage("en")
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    @After fun stop() {
        activity?.pause()?.stop()?.destroy()
        server.stop()
    }

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(rule.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().joinToString("\n") { it.config.toString() })
        println(rule.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString())
        throw e
    }

    private fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label))

    private fun scrollTo(text: String) =
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun account(email: String, name: String, password: String = "secret123") = runBlocking {
        ApiClient(server.url).register(email, password, name, "Limassol", "expat", "en", "1990-05-01", true)
    }

    @Test fun logInWithAWrongPasswordThenRightAndLogOut() {
        account("ann@example.org", "Ann")
        launch()
        waitFor("Forgot your password?")
        field("Email").performTextInput("ann@example.org")
        field("Password").performTextInput("wrong-pass")
        rule.onNode(isToggleable() and hasAnySibling(hasText("Remember e-mail"))).performClick()
        rule.onAllNodesWithText("Log in")[1].performClick()
        waitFor("Wrong e-mail address or password.", substring = true)
        field("Password").performTextReplacement("secret123")
        rule.onAllNodesWithText("Log in")[1].performClick()
        waitFor("What's on in Limassol?")
        click("Profile")
        scrollTo("Log out")
        click("Log out")
        waitFor("Forgot your password?")
        // The remembered e-mail fills the form on the next start.
        activity?.pause()?.stop()?.destroy()
        launch()
        waitFor("ann@example.org")
    }
}
