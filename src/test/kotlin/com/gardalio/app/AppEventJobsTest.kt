/*
 * Drives MainActivity under Robolectric through the meetup flows: the home lists, the map, the
 * create wizard and the meetup detail. Meetups are made straight through ApiClient with fixed
 * defaults, and each test then taps through the app as a member or host and checks the result on
 * the server. Taps go through the click semantics action, and texts are read from the unmerged
 * semantics tree, so the layout and how nodes merge matter less. The map checks reach the MapLibre
 * map through the activity's view tree and read its markers.
 */
package com.gardalio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Meetups through MainActivity: start and home, the map, the create wizard and the meetup detail. */
@RunWith(RobolectricTestRunner::class)
class AppEventJobsTest : AppTestBase() {
    // A 1x1 PNG, small enough for a data URL.
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

    /**
     * Now in Nicosia plus the offsets, cut to whole minutes; with zero seconds
     * ISO_OFFSET_DATE_TIME prints "yyyy-MM-ddTHH:mm+03:00" with no seconds part, and the offset
     * comes out as "+02:00" in winter.
     */
    private fun start(days: Long = 3, minutes: Long = 0) = ZonedDateTime.now(ZoneId.of("Asia/Nicosia")).plusDays(days).plusMinutes(minutes)
        .truncatedTo(ChronoUnit.MINUTES).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /**
     * A fresh client per call, acting as the member whose token is passed.
     */
    private fun api(token: String) = ApiClient(server.url, token)

    /**
     * Every meetup gets the same category, visibility, gender, age and language values; the
     * arguments follow createEvent's positional order, so a change to that order must be copied
     * here.
     */
    private fun meetup(token: String, title: String, city: String = "Limassol", venue: String = "Molos Promenade", startsAt: String = start(),
                       max: Int = 8, lat: Double? = null, lon: Double? = null, image: Boolean = false) = runBlocking {
        val event = api(token).createEvent(title, "Come along", city, venue, startsAt, "social", lat, lon, max, "public", "", "all", 0, 0, "coffee", "en")
        // With image set, the PNG goes up as a data URL and the event returned by the upload is
        // the result, so its imageUrl is filled; otherwise the created event is returned.
        if (image) api(token).uploadEventImage(event.id, "data:image/png;base64," + Base64.getEncoder().encodeToString(png)) else event
    }

    /**
     * Settles the UI once and then looks only once, without waiting, so it suits checks that a
     * screen is still shown after a refused step.
     */
    private fun shown(text: String, substring: Boolean = false): Boolean {
        rule.waitForIdle()
        return rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Brings a node into view where it sits in a scrolling column, then taps it (through its click action, as layout may still move). */
    private fun tap(node: SemanticsNodeInteraction) {
        // performScrollTo fails for a node that has no scrolling parent; that failure is ignored
        // and the tap goes on.
        runCatching { node.performScrollTo() }
        // Calling the click action directly does not depend on where the node sits at that moment.
        node.performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * The click-action condition picks the tappable node and not a plain text that carries the
     * same words.
     */
    private fun tap(text: String, substring: Boolean = false) = tap(rule.onNode(hasText(text, substring) and hasClickAction()))

    /** Opens a meetup from a list, scrolling a lazy list until its card is there. */
    private fun open(title: String) {
        // A lazy list composes its cards only as they come near, and scrollTo fails until the list
        // has loaded; the loop retries for up to 15 s until it scrolls or finds the title.
        rule.waitUntil(15_000) { runCatching { scrollTo(title) }.isSuccess || rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        tap(title)
    }

    /**
     * Replacement clears the field first, so an empty text empties it.
     */
    private fun type(label: String, text: String) = field(label).also { runCatching { it.performScrollTo() } }.performTextReplacement(text)

    /** Every text on the main window in screen order (the counters' value stands before its label). */
    private fun screenTexts(): List<String> {
        // Depth first: a node's own texts, then those of each child in the tree's order.
        fun walk(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::walk)
        rule.waitForIdle()
        // The unmerged tree keeps each Text as its own node, so a counter's value and its label
        // come out as separate entries.
        return walk(rule.onAllNodes(isRoot(), useUnmergedTree = true).onFirst().fetchSemanticsNode())
    }

    /**
     * The six texts must stand next to each other in this order: assertCounters("2", "1",
     * "Limassol") looks for "2", "Meetups", "1", "Pins", "Limassol", "Region" in a row; the
     * failure message lists every text on screen.
     */
    private fun assertCounters(meetups: String, pins: String, region: String) {
        val expected = listOf(meetups, "Meetups", pins, "Pins", region, "Region")
        val texts = screenTexts()
        assertTrue(texts.toString(), java.util.Collections.indexOfSubList(texts, expected) >= 0)
    }

    /** Waits until the map screen's map holds markers with these titles; returns that map. */
    private fun pins(titles: Set<String>): MapLibreMap {
        // Collects a view and all its descendants, recursing into every ViewGroup child.
        fun views(view: View): List<View> = listOf(view) + (view as? ViewGroup).let { g -> (0 until (g?.childCount ?: 0)).flatMap { views(g!!.getChildAt(it)) } }
        var map: MapLibreMap? = null
        // single() requires exactly one MapView on the window; getMapAsync hands over the map in a
        // callback, which sets the local variable.
        views(activity!!.get().window.decorView).filterIsInstance<MapView>().single().getMapAsync { map = it }
        // The marker titles must equal the expected set exactly, so a stray pin fails it just as a
        // missing one does.
        rule.waitUntil(15_000) { map!!.markers.map { it.title }.toSet() == titles }
        return map!!
    }

    /**
     * The home screen lists the member's own city first; the other city's meetup is reached
     * through "All of Cyprus", and the star toggles the favourite on the server.
     */
    @Test fun startListsMeetupsOpensOneAndTogglesTheFavourite() {
        val (host, _) = account("hana@example.org", "Hana")
        meetup(host, "Sunset walk")
        meetup(host, "Old town tour", city = "Nicosia", venue = "Eleftheria Square")
        val (ann, _) = account("ann@example.org", "Ann")
        launchAs(ann)
        waitFor("What's on in Limassol?")
        waitFor("Sunset walk")
        assertTrue(runCatching { scrollTo("Old town tour") }.isFailure) // the member's own city first
        click("All of Cyprus")
        open("Old town tour")
        // The detail shows venue and city on one line after the pin sign.
        waitFor("📍  Eleftheria Square, Nicosia")
        assertTrue(shown("I'd love to come"))
        click("← Back")
        scrollTo("Upcoming meetups")
        scrollTo("Sunset walk")
        // The star is the node with that mark whose parent holds the meetup's title, so the stars
        // of other cards are not matched.
        fun star(mark: String) = rule.onNode(hasText(mark) and hasParent(hasText("Sunset walk")))
        tap(star("☆"))
        waitFor("Meetup favorited.")
        assertEquals(listOf("Sunset walk"), runBlocking { api(ann).favoriteEvents().map { it.title } })
        // The star follows the events list. A refresh that began before the tap may still bring the list from before it
        // (the next one comes 10 s later on the clock, moved on here). Under test, the list may change off the main
        // thread and leave the shown card behind; the overview, opened anew, shows the list as it stands.
        rule.waitUntil(25_000) {
            // Each failed attempt taps Info and then Overview to rebuild the list, moves the test
            // clock on by one second and answers false so that waitUntil tries again.
            runCatching { scrollTo("Sunset walk"); star("★").assertExists() }.isSuccess ||
                false.also { tap("Info"); tap("Overview"); rule.mainClock.advanceTimeBy(1_000) }
        }
        tap(star("★"))
        waitFor("Meetup favorite removed.")
        assertTrue(runBlocking { api(ann).favoriteEvents().isEmpty() })
    }

    /**
     * Two meetups carry coordinates and one does not, so the meetup count and the pin count differ
     * for Limassol.
     */
    @Test fun mapFiltersByRegionCountsAndOpensDetails() {
        val (host, _) = account("hana@example.org", "Hana")
        meetup(host, "Promenade run", lat = 34.674, lon = 33.044)
        meetup(host, "Castle tour", venue = "Limassol Castle")
        meetup(host, "Harbour swim", city = "Paphos", venue = "Paphos Harbour", lat = 34.7539, lon = 32.4067)
        val (ann, _) = account("ann@example.org", "Ann")
        launchAs(ann)
        waitFor("What's on in Limassol?")
        click("Map")
        waitFor("Explore nearby")
        // Limassol holds two meetups, but "Castle tour" has no coordinates, so there is one pin.
        assertCounters("2", "1", "Limassol") // the filter starts at the member's city
        pins(setOf("Promenade run"))
        click("Paphos")
        assertCounters("1", "1", "Paphos")
        pins(setOf("Harbour swim"))
        click("All")
        // All gives three meetups and two pins, the two with coordinates.
        assertCounters("3", "2", "All")
        val map = pins(setOf("Promenade run", "Harbour swim"))
        // The details button appears only after a marker is chosen.
        assertFalse(shown("Open details"))
        // Calls the map's marker click listener straight away instead of tapping the map view.
        map.markerClickListener!!.onMarkerClick(map.markers.single { it.title == "Harbour swim" })
        tap("Open details")
        waitFor("📍  Paphos Harbour, Paphos")
        assertTrue(shown("I'd love to come"))
    }

    /**
     * Next is refused at each empty step, and the test checks that the step is still shown; filled
     * steps lead to the preview, and publishing creates the event and uploads the picked image.
     */
    @Test fun wizardRefusesAnEmptyStepAndPublishesWithAnImage() {
        val (ann, _) = account("ann@example.org", "Ann")
        launchAs(ann)
        waitFor("What's on in Limassol?")
        click("+ Create meetup")
        waitFor("What are you planning?")
        tap("Next")
        assertTrue(shown("What are you planning?")) // no title, no category: Next is refused
        type("Title", "Harbour picnic")
        type("Info text", "Bring a blanket.")
        // The photo picker answers with a PNG served through a content Uri.
        val uri = Uri.parse("content://com.example.photos/picnic.png")
        // Robolectric's content resolver serves the PNG bytes for this Uri, as a gallery would.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        tap("Choose image")
        val shadow = shadowOf(activity!!.get())
        // The image button starts an activity for a result; the test takes that request and
        // answers it with RESULT_OK and the Uri.
        val request = shadow.getNextStartedActivityForResult()
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // "Remove" shows up once the picked image has been taken over.
        waitFor("Remove")
        tap("Social")
        tap("Coffee")
        tap("Next")
        waitFor("When?")
        tap("Next")
        assertTrue(shown("When?")) // no date and time yet
        tap("Choose date")
        // Moving to next month keeps the 15th in the future whatever today is.
        tap(rule.onNode(hasContentDescription("Change to next month")))
        val day = LocalDate.now().plusMonths(1).withDayOfMonth(15)
        // The date picker names each day by weekday, month name, day and year in US English, and
        // this pattern builds that text for the 15th.
        tap(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)))
        tap("OK")
        // The wizard shows the chosen day as LocalDate.toString gives it, yyyy-MM-dd.
        waitFor(day.toString())
        tap("Choose time")
        // OK without changing anything accepts the time picker's starting value, which the wizard
        // then shows as "18:00".
        tap("OK")
        waitFor("18:00")
        tap("Next")
        waitFor("Where?")
        tap("Next")
        assertTrue(shown("Where?")) // no venue yet
        // A venue suggestion for the member's city fills both the venue and the city.
        tap("Molos Promenade, Limassol")
        tap("Next")
        waitFor("Who fits?")
        tap("Next")
        waitFor("Preview & publish")
        tap("Publish meetup")
        waitFor("The meetup is saved and appears in the matching event list.")
        // The account is new, so its only event is the one just published.
        val created = runBlocking { api(ann).events() }.single()
        assertEquals("Harbour picnic", created.title)
        // Only the local part is checked; the offset after it depends on the season.
        assertTrue(created.startsAt.startsWith("${day}T18:00:00"))
        assertTrue("image uploaded", created.imageUrl.isNotBlank())
        tap("View event")
        waitFor("📍  Molos Promenade, Limassol")
        assertTrue(shown("Remove image"))
    }

    /**
     * A full meetup puts the member on the waitlist and declining asks first; a meetup starting
     * soon lets a joined member see the participant grid and check in.
     */
    @Test fun memberJoinsTheWaitlistDeclinesAndChecksIn() {
        val (host, _) = account("hana@example.org", "Hana")
        val (bob, _) = account("bob@example.org", "Bob")
        // Two places: the host takes one and Bob the other.
        val boat = meetup(host, "Boat trip", max = 2)
        runBlocking { api(bob).joinEvent(boat.id) } // the host and Bob fill both places
        // Starts thirty minutes from now.
        meetup(host, "Beach yoga", startsAt = start(days = 0, minutes = 30))
        val (ann, _) = account("ann@example.org", "Ann")
        launchAs(ann)
        open("Boat trip")
        tap("I'd love to come")
        waitFor("You're on the waitlist - you'll move up when a spot opens.")
        // Line format: coming, declined and waitlist counts.
        assertTrue(shown("2 coming · 0 can't · 1 on the waitlist"))
        tap("Sorry, I can't make it")
        tap("Yes, decline") // declining a place asks first
        waitFor("You declined. You can still change your mind.")
        assertTrue(shown("Too bad - your decline is saved."))
        tap("← Back")
        open("Beach yoga")
        waitFor("Only people who joined can see the participant list.")
        tap("I'd love to come")
        // Eight places by default, minus the host and Ann, leaves 6.
        waitFor("You're in. Free spots: 6")
        waitFor("Hana") // the participant grid opens to members who joined
        assertTrue(shown("You"))
        tap("I'm here (check in)")
        waitFor("Checked in")
        // Keyed by title to read each meetup's own status for Ann.
        val mine = runBlocking { api(ann).events() }.associateBy { it.title }
        assertEquals("declined", mine.getValue("Boat trip").userStatus)
        assertTrue(mine.getValue("Beach yoga").checkedIn)
    }

    /**
     * Reporting the meetup and its image adds two open reports, counted through a third account; a
     * note is then saved through the contact form.
     */
    @Test fun memberReportsTheMeetupAndItsImageAndSavesANote() {
        val (host, _) = account("hana@example.org", "Hana")
        // With an image, the detail offers the image report.
        meetup(host, "Wine tasting", image = true)
        val (staff, _) = account("staff@example.org", "Staff")
        val (ann, _) = account("ann@example.org", "Ann")
        launchAs(ann)
        open("Wine tasting")
        tap("⚑ Report meetup")
        type("What's wrong? (optional)", "The price is not mentioned.")
        tap("Send report")
        waitFor("Thanks, the report was sent.")
        tap("⚑ Report image")
        waitFor("Report image?")
        tap("Report")
        waitFor("Thanks, the image was reported.")
        // One report for the meetup and one for its image.
        assertEquals(2, runBlocking { api(staff).adminStats().openReports })
        tap("Note or question")
        type("Note / question", "Is there a vegan option?")
        tap("Contact")
        tap(rule.onAllNodes(hasText("Save") and hasClickAction())[1]) // the form's save, after the "Save" wish
        waitFor("In der Datenbank gespeichert.")
    }

    /**
     * The host confirms Bob's attendance at a meetup that has started, then invites Carl to
     * another one and checks his invited status.
     */
    @Test fun hostConfirmsAttendanceAndInvitesMembers() {
        val (host, _) = account("hana@example.org", "Hana")
        val (bob, _) = account("bob@example.org", "Bob Brown")
        account("carl@example.org", "Carl")
        val run = meetup(host, "Morning run")
        val picnic = meetup(host, "Harbour picnic")
        runBlocking {
            api(bob).joinEvent(run.id)
            api(bob).joinEvent(picnic.id)
            // The run has started since Bob joined.
            api(host).updateEvent(run.id, run.title, run.description, run.city, run.venue, start(days = 0, minutes = -60), run.category,
                8, "public", "", "all", 0, 0, null, null)
        }
        launchAs(host)
        waitFor("What's on in Limassol?")
        assertTrue(runCatching { scrollTo("Morning run") }.isFailure) // started meetups have their own shortcut
        // Started meetups leave the home list and are found under "Past meetups".
        click("Past meetups")
        open("Morning run")
        waitFor("This meetup has already started.")
        waitFor("Who attended? Confirm")
        tap("confirm")
        waitFor("✓ Bob")
        // Bob is found by the name his account was created with, "Bob Brown", while the screen
        // only had to show "✓ Bob".
        assertTrue(runBlocking { api(host).eventParticipants(run.id) }.single { it.displayName == "Bob Brown" }.attendanceConfirmed)
        tap("← Back")
        click("Home")
        open("Harbour picnic")
        tap("＋ Invite people")
        // Carl's entry holds more text than his name, so it is matched by substring.
        waitFor("Carl", substring = true)
        tap(rule.onNode(hasText("Carl", substring = true) and hasClickAction()))
        // The button shows how many members are chosen.
        tap("Send invitations (1)")
        waitFor("1 person invited.")
        // Searching members for the meetup returns each member's participant status, and Carl's
        // must be "invited".
        assertTrue(runBlocking { api(host).searchMembers(MemberSearch(forEvent = picnic.id)) }.any { it.displayName == "Carl" && it.participantStatus == "invited" })
    }

    /**
     * An empty title is refused on save; a valid edit saves the title and the limit, then the host
     * removes the image and deletes the meetup, each after a confirmation.
     */
    @Test fun hostEditsRemovesTheImageAndDeletes() {
        val (host, _) = account("hana@example.org", "Hana")
        val picnic = meetup(host, "Harbour picnic", image = true)
        launchAs(host)
        open("Harbour picnic")
        tap("Edit or delete meetup")
        // Replacing the text with "" empties the title field.
        type("Title", "")
        tap("Save changes")
        waitFor("Meetup could not be saved", substring = true) // a title is needed
        type("Title", "Harbour picnic and swim")
        type("Participant limit", "12")
        tap("Save changes")
        waitFor("Event aktualisiert.")
        val saved = runBlocking { api(host).events() }.single()
        // Title and limit are compared as one pair.
        assertEquals("Harbour picnic and swim" to 12, saved.title to saved.maxParticipants)
        tap("Remove image")
        // The second "Remove" confirms the removal in the dialog.
        tap("Remove")
        waitFor("Image removed.")
        assertTrue(runBlocking { api(host).events() }.single().imageUrl.isBlank())
        tap("Delete meetup")
        // The second "Delete" confirms the deletion.
        tap("Delete")
        // With its only meetup gone, the list shows its empty text.
        waitFor("No meetups here yet.")
        assertTrue(runBlocking { api(host).events() }.none { it.id == picnic.id })
    }
}
