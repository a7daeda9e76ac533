/*
 * Exercises the profile tab's panels against a live in-process server. Each test registers members
 * through ApiClient, starts the activity signed in, drives the UI with the scrolling helpers
 * below, and then reads the server back through api(token) to confirm what was saved. The helpers
 * scroll the first scrollable container to a text before touching it, since the panels lie far
 * down one long list. until() polls on wall-clock time, so WorkManager's test driver and
 * notification posting can finish. The last test runs the periodic poll through two periods to
 * check that each signal is posted only once.
 */
package com.gardalio.app

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile tab's panels and the background poll, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppProfileJobsTest : AppTestBase() {
    /**
     * Builds a client acting as the given member; it is used only to seed or check server state
     * outside the UI.
     */
    private fun api(token: String) = ApiClient(server.url, token)

    /**
     * Waits for the home screen first so the Profile click lands on a loaded tab bar; "Edit
     * profile" shows that the tab has opened.
     */
    private fun openProfile() {
        waitFor("What's on in Limassol?")
        click("Profile")
        waitFor("Edit profile")
    }

    /** Taps the i-th node showing the text; the list, a choice row it sits in, then the row scroll it into view. */
    private fun tap(text: String, i: Int = 0) {
        scrollTo(text)
        // Finds a choice row that contains the text: it is scrollable but has no scroll-to-node
        // action, so it is not the main list.
        val row = rule.onAllNodes(hasScrollAction() and !hasScrollToNodeAction() and hasAnyChild(hasText(text)))
        // Ordinary buttons sit in no such row, and then this step is skipped.
        if (row.fetchSemanticsNodes().isNotEmpty()) row.onFirst().performScrollTo()
        // i picks among repeated labels, for example index 1 for the second "Change password"
        // node.
        rule.onAllNodesWithText(text)[i].performScrollTo().performClick()
    }

    /**
     * The replacement clears the field first, so an empty text blanks it, which the blank-name
     * check depends on.
     */
    private fun type(label: String, text: String) {
        scrollTo(label)
        field(label).performScrollTo().performTextReplacement(text)
    }

    /**
     * The heading is scrolled to before waiting, since it may not be on screen until the list has
     * moved to it.
     */
    private fun reveal(text: String) {
        scrollTo(text)
        waitFor(text)
    }

    /** Waits while the main looper runs: the work's start and the coroutines' answers pass through it. */
    private fun until(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // Real elapsed time is used and checked before each 100 ms sleep, so after 15 s by default
        // check throws IllegalStateException with the message.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition still not met after $timeoutMs ms" }
            Thread.sleep(100)
            // Lets the main looper run queued work so the next condition check sees its effects.
            rule.waitForIdle()
        }
    }

    /** The switch of a PreferenceRow: the first toggle after its title among the card's nodes. */
    private fun switchOf(title: String): SemanticsNodeInteraction {
        scrollTo(title)
        // fetchSemanticsNode fails unless exactly one node shows the title, so the title must be
        // unique on screen.
        val label = rule.onNodeWithText(title).fetchSemanticsNode()
        // The switch is searched among the label's siblings, so title and switch must share a
        // parent node.
        val row = label.parent!!.children
        // Drops the nodes before the label, then takes the first one that has a toggle state;
        // first throws if no toggle follows.
        val switch = row.drop(row.indexOfFirst { it.id == label.id }).first { SemanticsProperties.ToggleableState in it.config }
        // Matched by semantics id, since the switch carries no text to find it by.
        return rule.onNode(SemanticsMatcher("switch of $title") { it.id == switch.id })
    }

    /**
     * Titles of every notification the shadow manager has recorded, with duplicates kept, so a
     * count can show a re-post.
     */
    private fun posted() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test fun accountPanelsSaveProfileRequestAPhotoChangeThePasswordAndDeleteTheAccount() {
        val (token, _) = account("ann@example.org", "Ann")
        launchAs(token)
        openProfile()
        // A blank name is refused, then the edits are saved.
        type("Name", "")
        tap("Save profile")
        waitFor("Profile could not be saved: Please enter a display name.")
        type("Name", "Ann Lee")
        type("Bio", "Hikes on Sundays")
        tap("Save profile")
        waitFor("Profile saved.")
        // Reads the profile back from the server, so the check covers the stored values and not
        // only the UI message.
        runBlocking { api(token).me() }.let { assertEquals("Ann Lee" to "Hikes on Sundays", it.displayName to it.bio) }
        // The photo picker is answered the way the system answers it: with the picked file's Uri.
        tap("Choose new profile photo")
        // A 64x64 PNG written to a temp file gives the upload real image bytes.
        val photo = File.createTempFile("avatar", ".png").also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
        val shadow = shadowOf(activity!!.get())
        // The photo button must have started an activity for result; its intent is taken off the
        // shadow's queue so it can be answered.
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("Photo uploaded – waiting for approval.")
        waitFor("New photo is waiting for approval.")
        // The upload must leave exactly one request, of type avatar and in pending state.
        assertEquals(listOf("avatar" to "pending"), runBlocking { api(token).profileRequests() }.map { it.requestType to it.status })
        // The wrong current password is refused; the right one changes it.
        type("Current password", "not-my-pass")
        type("New password", "newsecret99")
        // Index 1: "Change password" shows twice, and the second node is the button.
        tap("Change password", 1)
        waitFor("The current password is wrong.")
        type("Current password", "secret123")
        tap("Change password", 1)
        waitFor("Password changed.")
        // Deleting needs the (new) password; the old one is refused.
        type("Password", "secret123")
        tap("Delete account for good")
        waitFor("The password is wrong.")
        type("Password", "newsecret99")
        tap("Delete account for good")
        waitFor("Your account has been deleted.")
        waitFor("Forgot your password?")
        // Logging in with the new password must now fail, which shows the account is gone on the
        // server.
        assertTrue(runCatching { runBlocking { ApiClient(server.url).login("ann@example.org", "newsecret99") } }.isFailure)
    }

    @Test fun notificationsFeedMarkReadTestSignalSettingsAndPushRegions() {
        val (token, _) = account("staff@example.org", "Sam")
        val (bobToken, _) = account("bob@example.org", "Bob")
        // A second member writes before launch, so the feed already holds one signal when the
        // panel opens.
        runBlocking { api(bobToken).let { it.sendMessage(it.createDirectChat(api(token).me().id).id, "Coffee on Friday?") } }
        launchAs(token)
        openProfile()
        reveal("News")
        waitFor("New message from Bob")
        waitFor("new of 1 signals")
        // Staff create a test signal; it joins the feed and shows on the device.
        tap("Create test on this device")
        waitFor("Test signal created.")
        waitFor("new of 2 signals")
        // Posted notifications are not on screen, so this polls the shadow manager instead of the
        // compose tree.
        until { posted().containsAll(listOf("New message from Bob", "Test signal")) }
        tap("Read")
        waitFor("Notification read.")
        // Of the two signals, exactly one is still unread after a single Read tap.
        assertEquals(1, runBlocking { api(token).notifications() }.count { it.readAt.isBlank() })
        // One more kind of notice, then save.
        tap("More notifications")
        switchOf("Weekly digest").performScrollTo().performClick()
        tap("Enable push")
        waitFor("Benachrichtigungen gespeichert.")
        runBlocking { api(token).notificationSettings() }.let { assertTrue(it.weeklyDigest && it.pushEnabled) }
        // The own city is suggested; one more region is added.
        tap("Paphos")
        tap("Save regions")
        waitFor("Regions saved.")
        assertEquals(listOf("Limassol", "Paphos"), runBlocking { api(token).pushRegions() }.regions)
    }

    @Test fun privacySaveDataRequestUnblockAndUnmute() {
        val (token, _) = account("ann@example.org", "Ann")
        val (_, bob) = account("bob@example.org", "Bob")
        val (_, cleo) = account("cleo@example.org", "Cleo")
        // Blocks one member and mutes another through the API, each with an empty reason, so both
        // privacy lists start with one entry.
        runBlocking { api(token).run { blockUser(bob.id, ""); muteUser(cleo.id, "") } }
        launchAs(token)
        openProfile()
        reveal("Privacy")
        waitFor("Profile visible to")
        tap("Private")
        switchOf("Member search").performScrollTo().performClick()
        tap("Save privacy")
        waitFor("Datenschutz gespeichert.")
        // One click on the switch leaves member search off, so the switch must have been on
        // before.
        runBlocking { api(token).privacySettings() }.let { assertEquals("private" to false, it.profileVisibility to it.allowMemberSearch) }
        tap("Data rights")
        tap("Export")
        type("Details", "All my meetups, please")
        tap("Send request")
        waitFor("Request sent.")
        tap("Blocked members (1)")
        waitFor("Bob")
        tap("Unblock")
        waitFor("Unblocked.")
        waitFor("Blocked members (0)")
        tap("Muted members (1)")
        waitFor("Cleo")
        tap("Unmute")
        waitFor("Unmuted.")
        waitFor("Muted members (0)")
        runBlocking { api(token).run { assertTrue(blockedUsers().isEmpty() && mutedUsers().isEmpty()) } }
    }

    @Test fun supportTicketAndMailSubscriptionPlansAndAdminStatsForStaff() {
        val (token, _) = account("staff@example.org", "Sam")
        account("bob@example.org", "Bob")
        launchAs(token)
        openProfile()
        reveal("Support")
        type("Subject", "Blank map")
        type("Message", "The map stays blank.")
        tap("Send")
        // Matched as a substring because the ticket number after the prefix is not known in
        // advance.
        waitFor("Ticket created: T-", substring = true)
        tap("Open email")
        val app = shadowOf(context as Application)
        // The mail intent is started outside the compose tree, so this polls the application
        // shadow until the intent is recorded.
        until { app.peekNextStartedActivity() != null }
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_SENDTO to "mailto:support@gardalio.example", it.action to it.dataString) }
        // The plans are listed; without Google Play nothing can be bought.
        reveal("Subscription")
        waitFor("4.99 EUR")
        waitFor("19.99 EUR")
        // Given 20 s instead of waitFor's 15 s; the text comes from storeUnavailableText, so it
        // follows the app's own wording.
        rule.waitUntil(20_000) { rule.onAllNodesWithText(storeUnavailableText("en")).fetchSemanticsNodes().isNotEmpty() }
        // Exactly two Subscribe buttons, one per listed plan, and every one of them must be
        // disabled.
        rule.onAllNodes(hasText("Subscribe") and hasClickAction()).assertCountEquals(2).assertAll(isNotEnabled())
        // Staff see the admin figures.
        reveal("Admin")
        waitFor("Open reports")
        waitFor("Check-ins")
    }

    @Test fun theBackgroundPollPostsTheServersSignalsOnceEach() {
        val (token, ann) = account("ann@example.org", "Ann")
        val (bobToken, _) = account("bob@example.org", "Bob")
        val (cleoToken, _) = account("cleo@example.org", "Cleo")
        launchAs(token)
        waitFor("What's on in Limassol?")
        // Posts body from the given sender into a direct chat with the signed-in member.
        val send = { from: String, body: String -> runBlocking { api(from).let { it.sendMessage(it.createDirectChat(ann.id).id, body) } } }
        send(bobToken, "Coffee on Friday?")
        send(cleoToken, "See you at the beach")
        // MainActivity scheduled the poll; the test driver lets its period pass.
        val work = WorkManager.getInstance(context)
        // single() fails unless exactly one work item is registered under that unique name.
        val id = work.getWorkInfosForUniqueWork("gardalio_notification_poll").get().single().id
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // Both calls are needed before the driver runs periodic work: constraints count as met and
        // the period counts as elapsed.
        driver.setAllConstraintsMet(id)
        driver.setPeriodDelayMet(id)
        // Compared as a set, so each sender's signal must appear exactly once.
        until { posted().toSet() == setOf("New message from Bob", "New message from Cleo") }
        // Waits until the first run has finished and the work is back in ENQUEUED before the next
        // period is triggered.
        until { work.getWorkInfoById(id).get()?.state == WorkInfo.State.ENQUEUED }
        // The next period posts only what is new.
        send(bobToken, "Or Saturday?")
        driver.setAllConstraintsMet(id)
        driver.setPeriodDelayMet(id)
        // A re-post of the two earlier signals would push the count past 3, and this wait would
        // then time out.
        until { posted().size == 3 }
        // Sorted so that the order of posting does not matter.
        assertEquals(listOf("New message from Bob", "New message from Bob", "New message from Cleo"), posted().sortedBy { it })
    }
}
