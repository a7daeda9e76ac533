package com.gardalio.app

import androidx.compose.runtime.mutableStateOf
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsWizardRulesTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val step = mutableStateOf(0)
    private val title = mutableStateOf("")
    private val description = mutableStateOf("")
    private val category = mutableStateOf("")
    private val date = mutableStateOf("")
    private val time = mutableStateOf("")
    private val city = mutableStateOf("")
    private val venue = mutableStateOf("")

    private fun ok(at: Int): Boolean {
        step.value = at
        return canContinue("en", step, title, description, category, date, time, city, venue)
    }

    @Test fun canContinueChecksWhatEachStepNeeds() {
        assertFalse(ok(0))
        title.value = "Sunset walk"
        assertFalse(ok(0)) // no category yet
        category.value = "sport"
        assertTrue(ok(0))
        date.value = "2030-07-01"
        assertFalse(ok(1)) // no time yet
        time.value = "18:3"
        assertFalse(ok(1))
        time.value = "18:30"
        assertTrue(ok(1))
        city.value = "Limassol"
        assertFalse(ok(2))
        venue.value = "Molos"
        assertTrue(ok(2))
        assertTrue(ok(3))
    }

    @Test fun cyprusOffsetFollowsTheSummerTimeChanges() {
        assertEquals("+02:00", cyprusOffset("2025-01-15", "18:30"))
        assertEquals("+03:00", cyprusOffset("2025-07-01", "18:30"))
        // Summer time starts on 30 March 2025 at 03:00 and ends on 26 October 2025 at 04:00.
        assertEquals("+02:00", cyprusOffset("2025-03-30", "02:30"))
        assertEquals("+03:00", cyprusOffset("2025-03-30", "04:30"))
        assertEquals("+03:00", cyprusOffset("2025-10-26", "02:30"))
        assertEquals("+02:00", cyprusOffset("2025-10-26", "04:30"))
    }

    @Test fun publishChecksEveryStepAndSendsTheCyprusStartTime() {
        val server = ApiServer(port = 0).start()
        try {
            val (token, _) = runBlocking {
                ApiClient(server.url).register("ann@example.org", "secret123", "Ann", "Limassol", "local", "en", "1990-05-01", true)
            }
            title.value = "Sunset walk"; category.value = "sport"; date.value = "2030-07-01"; time.value = "18:30"
            city.value = "Limassol"
            val sent = mutableListOf<List<Any?>>()
            val done = mutableStateOf<CyprusEvent?>(null)
            val creating = mutableStateOf(false)
            val status = mutableStateOf("")
            fun publish() = publishEvent(
                "en", step, title, description, mutableStateOf("2 h"), category, mutableStateOf("hiking"), date, time, city, venue,
                mutableStateOf(null), 12, mutableStateOf("public"), mutableStateOf(""), mutableStateOf("all"), 0, 0,
                mutableStateOf("en"), mutableStateOf(""), mutableStateOf(""), creating, status,
                { t, d, c, v, s, cat, lat, lon, max, vis, pd, g, a, ad, act, lang, mail, name, onDone ->
                    sent += listOf(s, lat, lon)
                    runBlocking {
                        createMeetup(t, d, c, v, s, cat, lat, lon, max, vis, pd, g, a, ad, act, lang, mail, name, onDone,
                            mutableStateOf(server.url), mutableStateOf(token), mutableStateOf(emptyList()), mutableStateOf(""), mutableStateOf("en"))
                    }
                }
            ) { event, _ -> done.value = event }

            step.value = 4
            publish() // the venue is missing: back to "where", nothing sent
            assertEquals(2, step.value)
            assertTrue(sent.isEmpty())

            venue.value = "Molos"
            step.value = 4
            publish()
            assertEquals(listOf<Any?>("2030-07-01T18:30:00+03:00", null, null), sent.single())
            val event = done.value!!
            assertEquals("2030-07-01T18:30:00+03:00", event.startsAt)
            assertNull(event.latitude)
            assertEquals(EventTextParts("", "2 h"), eventTextParts(event.description))
        } finally {
            server.stop()
        }
    }

    @Test fun visibilityChoicesFollowTheMembersPlan() {
        fun member(tier: String, type: String) = UserProfile("u", "u@example.org", "U", type, "Limassol", "en", "", "", tier, "member", false, 0)
        val user = mutableStateOf(member("free", "local"))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val u = user.value
            VisibilityPicker("en", "public", u.premiumTier != "free" || u.role in listOf("admin", "moderator"), canCreateBusinessEvent(u)) {}
        }
        fun offered() = listOf("Public", "Closed (premium)", "Business").filter {
            compose.waitForIdle()
            compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(listOf("Public"), offered())
        user.value = member("plus", "local")
        assertEquals(listOf("Public", "Closed (premium)"), offered())
        user.value = member("free", "business")
        assertEquals(listOf("Public", "Business"), offered())
        user.value = member("business", "local")
        assertEquals(listOf("Public", "Closed (premium)", "Business"), offered())
    }

    @Test fun actionsRunOnceAndTheWizardStopsAtAnIncompleteStep() {
        fun event(id: String, title: String, started: Boolean) = CyprusEvent(
            id = id, title = title, description = "", city = "Limassol", venue = "Molos", startsAt = "2030-07-01T18:30:00+03:00",
            maxParticipants = 8, category = "sport", visibility = "public", participantDetails = "", genderRestriction = "all",
            ageRecommendation = 0, ageDelta = 0, participants = 1, waitlistCount = 0, userStatus = "", checkedIn = false,
            inviteCode = "", inviteCount = 0, creatorId = "host", latitude = null, longitude = null, hasStarted = started,
        )
        val no: suspend (String) -> Nothing = { error("no") }
        val api = ExtraApi(
            { _, _ -> error("no") }, no, { error("no") }, { error("no") }, { error("no") }, { error("no") }, { _, _ -> },
            { emptyList() }, {}, {}, { emptyList() }, { _, _ -> error("no") }, { error("no") }, { error("no") },
        )
        val me = UserProfile("me", "me@example.org", "Me", "local", "Limassol", "en", "", "", "free", "member", false, 0)
        val action = mutableStateOf<Pair<String, Long>?>("past" to 1L)
        var handled = 0
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalExtraApi provides api, LocalEventCategories provides parseEventCategories(
                """{"categories": [{"key": "sport", "labels": ["Sport", "Sports", "Sport", "Sport", "Sport"], "activities": []}]}"""
            )) {
                EventsScreen(listOf(event("1", "Beach walk", false), event("2", "Old hike", true)), me, "en",
                    { _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _ -> }, {}, {}, {}, no, no, null, action.value,
                    { handled++; action.value = null })
            }
        }
        fun shown(text: String): Boolean { compose.waitForIdle(); return compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        // Off-screen nodes get no touch, so the click goes through the semantics action.
        fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(shown("Old hike"))
        assertFalse(shown("Beach walk"))
        action.value = "create" to 2L
        assertTrue(shown("What are you planning?"))
        assertEquals(2, handled)
        click("Next")
        assertTrue(shown("What are you planning?")) // no title, no category
        compose.onNode(hasText("Title") and hasSetTextAction()).performTextInput("Sunset walk")
        click("Sports")
        click("Next")
        assertTrue(shown("When?"))
        click("Next")
        assertTrue(shown("When?")) // no date and time yet
    }
}
