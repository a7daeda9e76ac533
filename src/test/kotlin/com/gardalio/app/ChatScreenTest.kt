/*
 * Runs ChatScreen inside a Robolectric ComponentActivity with three fixed members and stubbed
 * callbacks, then drives it through the Compose test rule. show sets the content and wires in only
 * the callbacks a test overrides. The other callbacks answer empty lists or throw error("unused"),
 * so an unexpected call fails the test. The empty compose rule launches no activity itself, so
 * each test must call show before it looks up any node.
 */
package com.gardalio.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    // The manifest names no ComponentActivity, so the activity is built directly.
    @get:Rule val rule = createEmptyComposeRule()

    private val me = UserProfile("u0", "me@example.org", "Me", "expat", "Limassol", "en", "", "", "free", "member", false, 0)
    private fun member(id: String, name: String, city: String) = MemberProfile(id, name, "expat", city, "", "free", "member", false, 0)
    /**
     * Anna and Carla share Limassol and Bob alone is in Paphos, which fixes the counts below:
     * "limassol" leaves 2 matches, "car" leaves 1, and Paphos together with "car" leaves 0.
     */
    private val anna = member("u1", "Anna", "Limassol")
    private val bob = member("u2", "Bob", "Paphos")
    private val carla = member("u3", "Carla", "Limassol")

    private fun show(
        target: MemberProfile? = null,
        onClear: () -> Unit = {},
        onDirect: suspend (String) -> ChatSummary = { error("unused") },
        onMessages: suspend (String) -> List<ChatMessage> = { emptyList() },
        onReport: suspend (String, String) -> String = { _, _ -> "open" },
    ) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
        ChatScreen(
            currentUser = me, language = "en",
            onLoadMembers = { listOf(anna, bob, carla) }, onLoadFavoriteMembers = { emptyList() }, onLoadSelectableMembers = { emptyList() },
            onFavorite = { error("unused") }, onUnfavorite = { error("unused") }, onLoadChats = { emptyList() },
            onCreateDirectChat = onDirect, onCreateGroupChat = { _, _ -> error("unused") }, onLoadMessages = onMessages,
            onSendMessage = { _, _ -> error("unused") }, onOpenSheet = { _, _, _, _ -> }, onReportMessage = onReport,
            targetMember = target, onClearTargetMember = onClear,
        )
    }

    @Test fun searchFiltersNewPeopleByTextAndCity() {
        show()
        rule.onNodeWithText("3 matches").assertExists()
        // The field is found by its set-text action together with the "Search" text, so plain text
        // elsewhere reading "Search" does not match.
        val search = rule.onNode(hasSetTextAction() and hasText("Search"))
        search.performTextInput("limassol")
        rule.onNodeWithText("2 matches").assertExists()
        rule.onNodeWithText("Bob").assertDoesNotExist()
        search.performTextClearance()
        search.performTextInput("car")
        rule.onNodeWithText("1 matches").assertExists()
        rule.onNodeWithText("Carla").assertExists()
        // The city filter and the text both apply; "All cities" ("Alle") lifts the city filter.
        rule.onNodeWithText("Paphos").performClick()
        rule.onNodeWithText("0 matches").assertExists()
        search.performTextClearance()
        rule.onNodeWithText("1 matches").assertExists()
        rule.onNodeWithText("Bob").assertExists()
        rule.onNodeWithText("All cities").performClick()
        rule.onNodeWithText("3 matches").assertExists()
    }

    /**
     * With a target member the screen opens the direct chat by itself on first composition, before
     * any tap: it asks onDirect once for Bob's id "u2", clears the target once and shows the
     * chat's messages.
     */
    @Test fun targetMemberOpensItsChatOnceAndBlankDraftOrReasonCannotBeSent() {
        val chat = ChatSummary("c1", "direct", "Bob", "", "", "", "", 2, listOf(bob))
        val message = ChatMessage("m1", "c1", "u2", "Bob", "Hi there", "2025-01-01T10:00:00Z")
        var cleared = 0
        var opened = 0
        var reported: Pair<String, String>? = null
        show(
            target = bob, onClear = { cleared++ },
            onDirect = { opened++; assertEquals("u2", it); chat },
            onMessages = { listOf(message) },
            onReport = { id, reason -> reported = id to reason; "open" },
        )
        rule.onNodeWithText("Hi there").assertExists()
        assertEquals(1, cleared)
        assertEquals(1, opened)
        rule.onNodeWithText("Send").assertIsNotEnabled()
        // Three spaces count as blank, so Send stays disabled just as with an empty draft.
        rule.onNode(hasSetTextAction() and hasText("Message")).performTextInput("   ")
        rule.onNodeWithText("Send").assertIsNotEnabled()

        rule.onNodeWithText("Report").performClick()
        // The report dialog's confirm button also reads "Report"; onLast takes the later of the
        // two matching nodes.
        val send = rule.onAllNodesWithText("Report").onLast()
        send.assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("Reason")).performTextInput("  spam ")
        send.assertIsEnabled()
        send.performClick()
        // onReport is a suspend callback that finishes after the click returns, so the test waits
        // for it; the reason "  spam " arrives trimmed to "spam".
        rule.waitUntil { reported != null }
        assertEquals("m1" to "spam", reported)
        rule.onNodeWithText("Message reported. The team will review it.").assertExists()
    }
}
