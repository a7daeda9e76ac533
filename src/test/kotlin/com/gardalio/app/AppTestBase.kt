/*
 * Sets up the shared fixture for the activity tests. Before each test an in-process ApiServer
 * starts, its URL and English are saved into SessionStore, and WorkManager switches to test mode,
 * so MainActivity talks to that server once it is launched. After each test the activity is torn
 * down before the server stops. Subclasses seed members with account(), then start the UI with
 * launch() or launchAs() and drive it through the text-based helpers.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** MainActivity against the stand-in server, started in-process on a free port; texts in English. */
abstract class AppTestBase {
    /**
     * An empty rule, since Robolectric builds the activity in launch() rather than the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    lateinit var server: ApiServer
    var activity: ActivityController<MainActivity>? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * A new SessionStore on each access, always built on the application context.
     */
    val store get() = SessionStore(context)

    @Before fun startServer() {
        // That address is made an admin, so tests that register it see the staff-only panels.
        server = ApiServer(adminEmails = setOf("staff@example.org")).start()
        store.saveApiUrl(server.url)
        store.saveLanguage("en")
        // Must run before launch, since the activity schedules its work when it starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    @After fun stopServer() {
        // The safe calls make this do nothing when the test never launched the activity.
        activity?.pause()?.stop()?.destroy()
        server.stop()
    }

    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun relaunch() {
        activity?.pause()?.stop()?.destroy()
        launch()
    }

    /** Waits for a text; on timeout prints the screen's tree, so a failure shows what was there. */
    fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(rule.onAllNodes(isRoot()).onFirst().printToString())
        throw e
    }

    /**
     * A text field is found by its label, which hasText matches along with its set-text action.
     */
    fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label))

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Only the first scroll container is searched, so the text has to lie in that one.
     */
    fun scrollTo(text: String) = rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    /** Registers a member through the app's own client; returns (token, profile). */
    internal fun account(email: String, name: String, password: String = "secret123", birthDate: String = "1990-05-01") = runBlocking {
        ApiClient(server.url).register(email, password, name, "Limassol", "expat", "en", birthDate, true)
    }

    /** Starts the app signed in as a member that already exists. */
    fun launchAs(token: String) {
        // Saving the token before launch makes the activity start already signed in.
        store.save(token, server.url)
        launch()
    }
}
