/*
 * Tests three pieces of the main surface: the home favourite action, the member sheet's mute,
 * block and unblock handling, and the pinned bottom bar slot. HomeFavoriteAction is run directly
 * inside runBlocking. The sheet and the bar are hosted by show in a Robolectric ComponentActivity
 * and driven through the Compose test rule. The sheet receives its ExtraApi through LocalExtraApi,
 * and the bar publishes its content through a BottomBarSlot provided by LocalBottomBarSlot.
 */
package com.gardalio.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainSurfacePiecesTest {
    // The manifest names no ComponentActivity, so the activity is built directly.
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @Composable () -> Unit) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    /**
     * Longitude is 33.0 whenever a latitude is given and null otherwise.
     */
    private fun event(id: String, title: String, city: String, venue: String, lat: Double?, favorite: Boolean = false) = CyprusEvent(
        id, title, "About $title", city, venue, "2030-05-01T18:00:00+03:00", 8, "social", "public", "", "all", 0, 0, 1,
        waitlistCount = 0, userStatus = "", checkedIn = false, inviteCode = "", inviteCount = 0, creatorId = "u0",
        latitude = lat, longitude = lat?.let { 33.0 }, isFavorite = favorite,
    )

    private val user = UserProfile("u1", "ann@example.org", "Ann", "expat", "Nicosia", "en", "", "", "free", "member", false, 0)

    /**
     * HomeFavoriteAction branches on the event's isFavorite: false calls the favourite callback
     * and true the unfavourite one. The message of a thrown ApiException ends up in the status
     * text.
     */
    @Test fun favouriteToggleBranchesOnIsFavorite() = runBlocking {
        val calls = mutableListOf<String>()
        val status = mutableStateOf("")
        val favorite: suspend (String) -> CyprusEvent = { id -> calls += "fav $id"; event(id, "x", "Limassol", "", null, true) }
        val unfavorite: suspend (String) -> String = { id -> calls += "unfav $id"; "removed" }
        HomeFavoriteAction(event("e1", "Walk", "Limassol", "", null, favorite = false), unfavorite, "en", favorite, status).invoke()
        assertEquals("Meetup favorited.", status.value)
        HomeFavoriteAction(event("e2", "Walk", "Limassol", "", null, favorite = true), unfavorite, "en", favorite, status).invoke()
        assertEquals("Meetup favorite removed.", status.value)
        assertEquals(listOf("fav e1", "unfav e2"), calls)
        HomeFavoriteAction(event("e3", "Walk", "Limassol", "", null), unfavorite, "en", { throw ApiException(404, "Event not found") }, status).invoke()
        assertEquals("Favorite could not be saved: Event not found", status.value)
    }

    @Test fun memberSheetShowsMuteAndBlockFailuresAndMessages() {
        val member = MemberProfile("m1", "Bea", "expat", "Limassol", "", "free", "member", true, 12)
        val sheet: MutableState<AppSheetContent?> = mutableStateOf(null)
        var messaged = false
        var blockCalls = 0
        // openMemberSheet fills the sheet state before show, so the host renders the member as
        // soon as it is composed.
        openMemberSheet(sheet, member, favorite = false, onMessage = { messaged = true }, onFavorite = {})
        // Only loadMutedUsers (empty) and muteUser (failing with 500) are expected to be used;
        // every other callback throws.
        val extraApi = ExtraApi(
            uploadEventImage = { _, _ -> error("unused") }, deleteEventImage = { error("unused") },
            loadPushRegions = { error("unused") }, savePushRegions = { error("unused") },
            loadEventFilters = { error("unused") }, saveEventFilters = { error("unused") },
            confirmAttendance = { _, _ -> error("unused") }, loadMutedUsers = { emptyList() },
            muteUser = { throw ApiException(500, "Mute broke") }, unmuteUser = { error("unused") },
            searchMembers = { error("unused") }, inviteMembers = { _, _ -> error("unused") },
            setAgeVisible = { error("unused") }, reloadMe = { error("unused") },
        )
        show {
            CompositionLocalProvider(LocalExtraApi provides extraApi) {
                MemberSheetHost(
                    sheet, "en",
                    onLoadMemberDetail = { MemberDetail("Likes hiking.", 3, 1, 0) },
                    onBlockUser = { if (++blockCalls == 1) throw ApiException(403, "Not allowed") },
                    onUnblockUser = { throw ApiException(409, "Still blocked") },
                )
            }
        }
        // Member details come from a suspend callback, so the test waits up to 15 seconds for them
        // to appear.
        rule.waitUntil(15_000) { rule.onAllNodesWithTextExists("Likes hiking.") }
        // Scrolls the sheet until the More button is in view before tapping it.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription("More"))
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Mute").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithTextExists("Muting failed: Mute broke") }
        // Block asks first; a failed block leaves the member unblocked.
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Block").performClick()
        rule.onNodeWithText("Block Bea?").assertExists()
        // This second Block is the confirm button of the "Block Bea?" question; onNodeWithText
        // would fail if the menu item were still shown as well.
        rule.onNodeWithText("Block").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithTextExists("Blocking failed: Not allowed") }
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Block").performClick()
        // Second attempt: onBlockUser now returns normally, so the member ends up blocked.
        rule.onNodeWithText("Block").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithTextExists("Blocked.") }
        rule.onNodeWithContentDescription("More").performClick()
        // Once the member is blocked the menu offers Unblock, and its failure is shown in turn.
        rule.onNodeWithText("Unblock").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithTextExists("Unblocking failed: Still blocked") }
        rule.onNodeWithText("Send message").performClick()
        rule.waitForIdle()
        // Send message calls onMessage and then clears the sheet state to null.
        assertTrue(messaged)
        assertNull(sheet.value)
    }

    @Test fun pinnedBarFillsTheSlotWhileShownAndClearsOnlyItsOwnBar() {
        // A bar installed by another owner survives the old owner's dispose. (Checked first: a
        // state write left unsynced at the end of a test stalls the next test's Compose.)
        val other: @Composable () -> Unit = { Text("Other") }
        // BarSlotDisposable is disposed on a slot holding another owner's content, and the
        // identity check shows that content is left in place.
        val unshown = BottomBarSlot().apply { content = other }
        BarSlotDisposable(unshown) { Text("Publish") }.dispose()
        assertTrue(unshown.content === other)
        val slot = BottomBarSlot()
        val showPinned = mutableStateOf(true)
        show {
            CompositionLocalProvider(LocalBottomBarSlot provides slot) {
                Column {
                    // While PinnedBottomBar is composed, its content takes the slot and the nav
                    // bar is not shown; once it leaves, the slot empties and the nav bar returns.
                    if (showPinned.value) PinnedBottomBar { Text("Publish") }
                    slot.content?.invoke() ?: Text("Nav bar")
                }
            }
        }
        rule.onNodeWithText("Publish").assertExists()
        rule.onNodeWithText("Nav bar").assertDoesNotExist()
        showPinned.value = false
        rule.onNodeWithText("Nav bar").assertExists()
    }

    /**
     * Returns a Boolean instead of asserting, as waitUntil needs.
     */
    private fun ComposeTestRule.onAllNodesWithTextExists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
