/*
 * Covers the meetup detail rules: the check-in time window, the participation choices, the colour
 * of the report status and the tier badges. Plain functions such as isCheckInWindow and
 * eventTierBadges are called directly, and composables are hosted by show in a Robolectric
 * ComponentActivity. Inputs and outputs pass through MutableState objects, so a test can swap the
 * shown event mid-test and read what a callback wrote. After each write the test calls
 * waitForIdle, so recomposition has settled before it asserts.
 */
package com.gardalio.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class EventDetailRulesTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val me = UserProfile("me", "me@example.org", "Me", "local", "Limassol", "en", "", "", "free", "member", false, 0)

    /**
     * Starts two days ahead by default, well outside the check-in window; with maxParticipants 10
     * and participants 3 there are 7 free spots.
     */
    private fun event(id: String, status: String, startsAt: OffsetDateTime = OffsetDateTime.now().plusDays(2)) = CyprusEvent(
        id = id, title = "Beach walk", description = "Along the sea", city = "Limassol", venue = "Molos",
        startsAt = startsAt.toString(), maxParticipants = 10, category = "outdoor", visibility = "public",
        participantDetails = "", genderRestriction = "all", ageRecommendation = 0, ageDelta = 0, participants = 3,
        waitlistCount = 0, userStatus = status, checkedIn = false, inviteCode = "", inviteCount = 0, creatorId = "host",
        latitude = null, longitude = null,
    )

    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    /**
     * Only nodes with a click action match, so a plain label with the same text is not picked up.
     */
    private fun node(label: String) = rule.onNode(hasText(label) and hasClickAction())
    /**
     * Sends the OnClick semantics action rather than a touch gesture, then waits for the resulting
     * recomposition.
     */
    private fun click(label: String) { node(label).performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }
    /**
     * Answers true or false instead of asserting, so the tests can check both presence and
     * absence.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Reads the colour the text was actually laid out with: GetTextLayoutResult fills the list,
     * and the colour comes from that layout's style; first throws if no layout was produced.
     */
    private fun colorOf(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNode(hasText(text)).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.first().layoutInput.style.color
    }

    /**
     * Fourteen callbacks that either throw "no" or do nothing and return empty lists, enough for
     * TileDetailScreen to render without a server.
     */
    private fun noApi() = ExtraApi(
        { _, _ -> error("no") }, { error("no") }, { error("no") }, { error("no") }, { error("no") }, { error("no") },
        { _, _ -> }, { emptyList() }, {}, {}, { emptyList() }, { _, _ -> error("no") }, { error("no") }, { error("no") },
    )

    @Test fun checkInOpensAnHourBeforeAndClosesSixHoursAfterTheStartForJoinedMembers() {
        // Worked boundaries for a start of 18:30 +03:00: 17:29 is one minute too early, 17:30
        // opens the window, 00:29 the next day is still inside and 00:31 is past the six-hour
        // close.
        val start = OffsetDateTime.of(2025, 6, 14, 18, 30, 0, 0, ZoneOffset.ofHours(3))
        val e = event("e1", "joined", start)
        val at = { minutes: Long -> start.toInstant().plusSeconds(minutes * 60) }
        assertFalse(isCheckInWindow(e, at(-61)))
        assertTrue(isCheckInWindow(e, at(-60)))
        assertTrue(isCheckInWindow(e, at(359)))
        assertFalse(isCheckInWindow(e, at(361)))
        // A start time that cannot be parsed gives false rather than an exception.
        assertFalse(isCheckInWindow(e.copy(startsAt = "soon"), Instant.now()))

        // The UI half uses a start 30 minutes from now, so the real clock falls inside the window.
        val current = mutableStateOf(event("e1", "joined", OffsetDateTime.now().plusMinutes(30)))
        val busy = mutableStateOf(false)
        val message = mutableStateOf("")
        val checkedIn = mutableListOf<String>()
        show {
            Column {
                // The check-in callback records the event id and hands back a checked-in copy plus
                // a message; the section is expected to show that message and swap its button for
                // "Checked in".
                ParticipationSafetySection(
                    "en", current.value, busy, { ev, done -> checkedIn += ev.id; done(ev.copy(checkedIn = true), "Checked in!") },
                    message, { current.value = it }, me, mutableStateOf(false), rememberCoroutineScope(), mutableStateOf(""), { _, _, _, _ -> "open" },
                )
            }
        }
        click("I'm here (check in)")
        assertEquals(listOf("e1"), checkedIn)
        assertEquals("Checked in!", message.value)
        assertFalse(shown("I'm here (check in)"))
        assertTrue(shown("Checked in"))
        // Waitlisted members and meetups far from now get no check-in.
        current.value = event("e2", "waitlisted", OffsetDateTime.now().plusMinutes(30)); rule.waitForIdle()
        assertFalse(shown("I'm here (check in)"))
        current.value = event("e3", "joined", OffsetDateTime.now().plusHours(3)); rule.waitForIdle()
        assertFalse(shown("I'm here (check in)"))
        // Two hours after the start still lies within the six hours after it, so the button comes
        // back.
        current.value = event("e4", "joined", OffsetDateTime.now().minusHours(2)); rule.waitForIdle()
        assertTrue(shown("I'm here (check in)"))
    }

    @Test fun participationChoicesFollowTheMembersStatus() {
        // An empty userStatus is the undecided state the choices start from.
        val tile = mutableStateOf(TileDetail("Beach walk", "Along the sea", "Event", "Limassol", event("new", "")))
        val calls = mutableListOf<String>()
        // Builds a participation callback that records "<status> <id>" and reports the event back
        // with that status, so the screen moves to the state a server would return.
        val answer = { status: String -> { ev: CyprusEvent, done: (CyprusEvent?, String?) -> Unit -> calls += "$status ${ev.id}"; done(ev.copy(userStatus = status), null) } }
        show {
            CompositionLocalProvider(LocalExtraApi provides noApi()) {
                TileDetailScreen(
                    me, "en", tile.value, { _, _, _, _, _, done -> done(null) }, { _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _ -> },
                    { _, _ -> }, answer("joined"), answer(""), answer("declined"), answer("joined"), { _, _, _, _ -> "open" },
                    { emptyList() }, {}, {}, {}, {},
                )
            }
        }
        val come = "I'd love to come"
        val cant = "Sorry, I can't make it"
        // Undecided: neither choice is selected; declining needs no confirmation.
        node(come).assertIsNotSelected(); node(cant).assertIsNotSelected()
        click(come)
        node(come).assertIsSelected()
        // Free spots are maxParticipants minus participants, 10 - 3 = 7, because the answered copy
        // keeps participants at 3.
        assertTrue(shown("You're in. Free spots: 7"))
        // Joined: declining asks first; "Keep my spot" keeps it.
        click(cant)
        // Keep my spot closes the question without calling back, so only the join is recorded.
        click("Keep my spot")
        assertEquals(listOf("joined new"), calls)
        click(cant)
        click("Yes, decline")
        assertEquals(listOf("joined new", "declined new"), calls)
        // Declined: the decline choice is selected and tapping it again does nothing.
        node(cant).assertIsSelected(); node(come).assertIsNotSelected()
        click(cant)
        // Still two calls: tapping the decline choice that is already selected sends nothing.
        assertEquals(2, calls.size)
        assertTrue(shown("You declined. You can still change your mind."))
        // Waitlisted members count as coming, so declining asks as well.
        tile.value = TileDetail("Beach walk", "Along the sea", "Event", "Limassol", event("wait", "waitlisted")); rule.waitForIdle()
        node(come).assertIsSelected()
        click(cant)
        assertTrue(shown("Yes, decline"))
        click("Keep my spot")
        // Once started there is no choice left.
        tile.value = TileDetail("Beach walk", "Along the sea", "Event", "Limassol", event("old", "", OffsetDateTime.now().minusHours(1))); rule.waitForIdle()
        assertTrue(shown("This meetup has already started."))
        assertFalse(shown(come))
    }

    @Test fun aFailedReportShowsInDangerAndASentOneInAccent() {
        val fail = mutableStateOf(true)
        val sent = mutableListOf<List<String?>>()
        val reportStatus = mutableStateOf("")
        var danger = Color.Unspecified
        var accent = Color.Unspecified
        show {
            // The theme colours are read inside the composition, so they match the theme the text
            // is drawn with.
            danger = OmazingTheme.colors.danger
            accent = OmazingTheme.colors.accent
            Column {
                ParticipationSafetySection(
                    "en", event("e1", ""), mutableStateOf(false), { _, _ -> }, mutableStateOf(""), {}, me, mutableStateOf(false),
                    rememberCoroutineScope(), reportStatus,
                    { id, member, reason, details -> sent += listOf(id, member, reason, details); if (fail.value) error("offline") else "open" },
                )
            }
        }
        click("⚑ Report meetup")
        click("Send report")
        // The failure text asserted here is the German prefix followed by the exception's message,
        // shown in the danger colour.
        assertEquals("Meldung fehlgeschlagen: offline", reportStatus.value)
        assertEquals(danger, colorOf(reportStatus.value))
        // The panel stays open for another try.
        fail.value = false
        click("Send report")
        // A meetup report carries the event id, no member, the reason "event_review" and a fixed
        // details text.
        assertEquals(listOf("e1", null, "event_review", "Meldung aus Android Eventdetail"), sent.last())
        assertEquals("Thanks, the report was sent.", reportStatus.value)
        assertEquals(accent, colorOf(reportStatus.value))
        // A sent report closes the panel, so its send button is gone.
        assertFalse(shown("Send report"))
    }

    @Test fun tierBadgesNameHighlightsAndBusinessHostsOnce() {
        val plain = event("e1", "")
        assertEquals(emptyList<String>(), eventTierBadges(plain, "en"))
        // Highlight comes before the business host badge when both apply.
        assertEquals(listOf("★ Highlight", "Business host"), eventTierBadges(plain.copy(isHighlighted = true, hostBusiness = true), "en"))
        // A business meetup already carries the business visibility chip.
        assertEquals(emptyList<String>(), eventTierBadges(plain.copy(hostBusiness = true, visibility = "business"), "en"))
        // With language "de" the host badge uses the German label.
        assertEquals(listOf("Business-Gastgeber"), eventTierBadges(plain.copy(hostBusiness = true), "de"))
    }
}
