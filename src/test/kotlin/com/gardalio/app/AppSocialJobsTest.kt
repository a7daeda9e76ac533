package com.gardalio.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Discover and people (members, favourites, the member sheet) and the chats, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppSocialJobsTest : AppTestBase() {
    private fun api(token: String) = ApiClient(server.url, token)

    /** Opens the People tab of Discover and waits for the members to be listed (each row has "Write"). */
    private fun openPeople() {
        click("Discover")
        waitFor("People")
        click("People")
        waitFor("Members")
        waitFor("Write")
    }

    /** Brings a row of the member sheet (half open at first) into view. */
    private fun sheetShows(text: String) =
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))

    /** Taps a text on the Messages screen, scrolled into view first; [index] when it shows more than once. */
    private fun tap(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performScrollTo().performClick()

    /** Types into the thread's message field and sends; done when the field is empty again. */
    private fun send(text: String) {
        field("Message").performTextInput(text)
        tap("Send")
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(text).assertExists()
    }

    @Test fun peopleListFavouriteAndTheMemberSheet() {
        val (annToken, _) = account("ann@example.org", "Ann")
        val (_, bob) = account("bob@example.org", "Bob")
        val (_, cleo) = account("cleo@example.org", "Cleo")
        launchAs(annToken)
        waitFor("What's on in Limassol?")
        openPeople()
        waitFor("Bob")
        scrollTo("Cleo")
        // Favourite Bob with his star (members are listed by name: Bob first).
        scrollTo("Bob")
        rule.onAllNodesWithText("☆")[0].performClick()
        waitFor("Added to favorites.")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Bob").fetchSemanticsNodes().size == 2 }
        // Bob's sheet: mute him, then "Send message" opens the chat with him.
        rule.onAllNodesWithText("Bob")[0].performClick()
        waitFor("Send message")
        sheetShows("Remove favorite")
        rule.onNodeWithContentDescription("More").performClick()
        click("Mute")
        waitFor("Muted.")
        sheetShows("Send message")
        click("Send message")
        waitFor("← Back")
        rule.onNode(hasText("Send") and hasClickAction()).assertIsNotEnabled()
        // Cleo's sheet: block asks first; Cancel keeps her, the second try blocks.
        openPeople()
        scrollTo("Cleo")
        click("Cleo")
        waitFor("Send message")
        sheetShows("Add to favorites")
        rule.onNodeWithContentDescription("More").performClick()
        click("Block")
        waitFor("Block Cleo?")
        click("Cancel")
        rule.onNodeWithContentDescription("More").performClick()
        click("Block")
        waitFor("Block Cleo?")
        click("Block")
        waitFor("Blocked.")
        runBlocking {
            val ann = api(annToken)
            assertEquals(listOf(bob.id), ann.favoriteMembers().map { it.id })
            assertEquals(listOf(bob.id), ann.mutedUsers().map { it.id })
            assertEquals(listOf(cleo.id), ann.blockedUsers().map { it.id })
            assertEquals(listOf("Bob"), ann.chats().filter { it.type == "direct" }.map { it.title })
        }
    }

    @Test fun directChatGroupChatSendAndReport() {
        val (annToken, ann) = account("ann@example.org", "Ann")
        val (bobToken, bob) = account("bob@example.org", "Bob")
        val (cleoToken, cleo) = account("cleo@example.org", "Cleo")
        val (staffToken, _) = account("staff@example.org", "Staff")
        runBlocking {
            // Ann met Bob and Cleo at a walk, so both are offered for a group; Bob wrote to her.
            val walk = api(bobToken).createEvent("Walk", "Coast", "Limassol", "Harbour", "2099-01-01T10:00:00+02:00", "sport", null, null, 10, "public", "", "all", 30, 5, "", "en")
            api(annToken).joinEvent(walk.id)
            api(cleoToken).joinEvent(walk.id)
            val direct = api(bobToken).createDirectChat(ann.id)
            api(bobToken).sendMessage(direct.id, "Hello from Bob")
        }
        launchAs(annToken)
        waitFor("What's on in Limassol?")
        click("Messages")
        waitFor("Hello from Bob")
        // The chat with Bob: report his message (no reason, no report), then answer.
        tap("Hello from Bob")
        waitFor("Report")
        tap("Report")
        waitFor("Report message")
        rule.onAllNodesWithText("Report")[1].performScrollTo().assertIsNotEnabled()
        field("Reason").performTextInput("Spam")
        rule.onAllNodesWithText("Report")[1].assertIsEnabled()
        tap("Report", 1)
        waitFor("Message reported. The team will review it.")
        send("Hi Bob")
        tap("← Back")
        // A direct chat with Cleo from "New people": her sheet's "Send message".
        waitFor("New people")
        tap("Cleo")
        waitFor("Send message")
        sheetShows("Send message")
        click("Send message")
        waitFor("← Back")
        send("Hi Cleo")
        tap("← Back")
        // A group with both: Create group waits for a pick.
        waitFor("New group")
        field("Group name").performScrollTo().performTextInput("Walkers")
        rule.onNodeWithText("Create group").performScrollTo().assertIsNotEnabled()
        tap("Bob", rule.onAllNodesWithText("Bob").fetchSemanticsNodes().size - 1)
        tap("Cleo", rule.onAllNodesWithText("Cleo").fetchSemanticsNodes().size - 1)
        rule.onNodeWithText("Create group").assertIsEnabled()
        tap("Create group")
        waitFor("← Back")
        rule.onNodeWithText("Walkers").assertExists()
        send("Hello all")
        runBlocking {
            val group = api(bobToken).chats().first { it.title == "Walkers" }
            assertEquals(setOf(ann.id, bob.id, cleo.id), group.members.map { it.id }.toSet())
            assertEquals(listOf("Hello all"), api(cleoToken).messages(group.id).map { it.body })
            assertEquals(listOf("Hello from Bob", "Hi Bob"), api(bobToken).messages(api(bobToken).createDirectChat(ann.id).id).map { it.body })
            assertEquals(listOf("Hi Cleo"), api(cleoToken).messages(api(cleoToken).createDirectChat(ann.id).id).map { it.body })
            assertEquals(1, api(staffToken).adminStats().openReports)
        }
    }
}
