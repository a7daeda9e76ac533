/*
 * Tests the meetup wizard's rules: canContinue for each step, cyprusOffset across the summer-time
 * changes, and publishEvent end to end against a local ApiServer. The wizard fields are
 * MutableState fields shared by the helpers. JUnit builds a fresh instance for each test, so every
 * test starts with them empty. Each test sets the fields and the step, then reads what the
 * functions decide.
 */
package com.gardalio.app

import androidx.compose.runtime.mutableStateOf
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsWizardRulesTest {
    private val step = mutableStateOf(0)
    private val title = mutableStateOf("")
    private val description = mutableStateOf("")
    private val category = mutableStateOf("")
    private val date = mutableStateOf("")
    private val time = mutableStateOf("")
    private val city = mutableStateOf("")
    private val venue = mutableStateOf("")

    /**
     * Moves the wizard to step at and asks canContinue whether that step is complete.
     */
    private fun ok(at: Int): Boolean {
        step.value = at
        return canContinue("en", step, title, description, category, date, time, city, venue)
    }

    /**
     * Step 0 needs a title and a category, step 1 a date and an HH:MM time (so "18:3" fails), step
     * 2 a city and a venue, and step 3 passes with nothing more.
     */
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
        // Winter dates get +02:00 and summer dates +03:00.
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
                // register returns the session token first; only the token is kept, for the
                // createMeetup call below.
                ApiClient(server.url).register("ann@example.org", "secret123", "Ann", "Limassol", "local", "en", "1990-05-01", true)
            }
            title.value = "Sunset walk"; category.value = "sport"; date.value = "2030-07-01"; time.value = "18:30"
            city.value = "Limassol"
            val sent = mutableListOf<List<Any?>>()
            val done = mutableStateOf<CyprusEvent?>(null)
            val creating = mutableStateOf(false)
            val status = mutableStateOf("")
            // The create callback records the start time and coordinates, then runs createMeetup
            // synchronously with runBlocking against the test server, so publish has finished
            // before the assertions.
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
            // 1 July falls in summer time, so 18:30 is sent as +03:00; the location state is null,
            // so no coordinates are sent.
            assertEquals(listOf<Any?>("2030-07-01T18:30:00+03:00", null, null), sent.single())
            val event = done.value!!
            assertEquals("2030-07-01T18:30:00+03:00", event.startsAt)
            assertNull(event.latitude)
            // eventTextParts splits the stored description back up; with an empty description the
            // "2 h" state comes back as the second part.
            assertEquals(EventTextParts("", "2 h"), eventTextParts(event.description))
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop()
        }
    }
}
