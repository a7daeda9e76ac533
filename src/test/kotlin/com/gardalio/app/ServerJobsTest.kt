package com.gardalio.app

import androidx.compose.runtime.mutableStateOf
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The API helpers and ApiClient calls against the stand-in server, started in-process. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private lateinit var server: ApiServer
    private val apiUrl = mutableStateOf("")

    @Before fun start() {
        server = ApiServer(adminEmails = setOf("staff@example.org")).start()
        apiUrl.value = server.url
    }

    @After fun stop() = server.stop()

    private val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    private fun member(email: String, name: String) = runBlocking {
        mutableStateOf(ApiClient(server.url).register(email, "secret123", name, "Limassol", "expat", "en", "1990-05-01", true).first)
    }

    private fun meetup(token: androidx.compose.runtime.MutableState<String>, max: Int, startsAt: String = "2099-06-01T18:30:00+03:00"): CyprusEvent = runBlocking {
        var created: CyprusEvent? = null
        createMeetup("Padel", "Evening game", "Limassol", "Club", startsAt, "sport", null, null, max, "public", "", "all", 0, 0, "", "en",
            "", "", { event, _ -> created = event }, apiUrl, token, mutableStateOf(emptyList()), mutableStateOf(""), mutableStateOf("en"))
        created!!
    }

    @Test fun errorRepliesBecomeApiExceptionsWithTheServerText() = runBlocking {
        member("ann@example.org", "Ann")
        try {
            ApiClient(server.url).login("ann@example.org", "wrong-pass")
            fail("login with a wrong password succeeded")
        } catch (error: ApiException) {
            assertEquals(401, error.status)
            assertEquals("Login failed: Wrong e-mail address or password.", prefixedApiError("en", "Login failed", error))
        }
    }

    @Test fun aFullMeetupPutsTheNextMemberOnTheWaitlist() = runBlocking {
        val host = member("host@example.org", "Host")
        val guest = member("guest@example.org", "Guest")
        val event = meetup(host, 1)
        val events = mutableStateOf(emptyList<CyprusEvent>())
        val message = mutableStateOf("")
        var done: CyprusEvent? = null
        joinEventAndRefresh(event, { e, _ -> done = e }, apiUrl, guest, events, message, mutableStateOf("de"), CoroutineScope(Dispatchers.IO))
        assertEquals("Du bist auf der Warteliste.", message.value)
        assertEquals("waitlisted", done!!.userStatus)
        assertEquals(event.id, events.value.first().id)
    }

    @Test fun checkInIsRefusedOutsideJoinedAndRaisesTrustWhenJoined() = runBlocking {
        val host = member("host@example.org", "Host")
        val outsider = member("out@example.org", "Out")
        val event = meetup(host, 8)
        val user = mutableStateOf<UserProfile?>(null)
        val message = mutableStateOf("")
        var result: CyprusEvent? = event
        checkInCoroutine(event, { e, _ -> result = e }, apiUrl, outsider, mutableStateOf(emptyList()), user, message, mutableStateOf("en"))
        assertNull(result)
        assertTrue(message.value, message.value.startsWith("Check-in fehlgeschlagen: "))
        checkInCoroutine(event, { e, _ -> result = e }, apiUrl, host, mutableStateOf(emptyList()), user, message, mutableStateOf("en"))
        assertTrue(result!!.checkedIn)
        assertTrue(user.value!!.trustScore > 0)
    }

    @Test fun participantsAreHiddenFromOutsiders() = runBlocking {
        val host = member("host@example.org", "Host")
        val guest = member("guest@example.org", "Guest")
        val outsider = member("out@example.org", "Out")
        val event = meetup(host, 8)
        authedApi(apiUrl, guest).joinEvent(event.id)
        assertEquals(2, loadEventParticipants(event.id, apiUrl, host).size)
        try {
            loadEventParticipants(event.id, apiUrl, outsider)
            fail("an outsider saw the participants")
        } catch (error: ApiException) {
            assertEquals(403, error.status)
        }
    }

    @Test fun everyClientCallGetsAWellFormedReply() = runBlocking {
        val staffToken = ApiClient(server.url).register("staff@example.org", "secret123", "Sam", "Paphos", "local", "de", "1985-01-02", true).first
        val staff = ApiClient(server.url, staffToken)
        val (token, me) = ApiClient(server.url).socialLogin("google", "Gina", "", "", "en")
        val api = ApiClient(server.url, token)
        ApiClient(server.url).forgotPassword(" gina@example.org ")
        assertEquals("Gina", api.me().displayName)
        api.setBirthDate("1991-02-03")
        api.updateLanguage("el")
        api.updateProfile("Gina", "Larnaca", "expat", "Hi", "", "en")
        api.requestAvatarUpload(PNG, "image/png", "a.png")
        assertEquals(1, api.profileRequests().size)
        val event = staff.createEvent("Walk", "Coast", "Paphos", "Harbour", "2099-01-01T10:00:00+02:00", "sport", 34.7, 32.4, 10, "public", "", "all", 30, 5, "", "en")
        staff.updateEvent(event.id, "Walk", "Coast", "Paphos", "Harbour", "2099-01-01T11:00:00+02:00", "sport", 12, "public", "", "all", 30, 5, null, null)
        api.favoriteEvent(event.id); assertEquals(1, api.favoriteEvents().size); api.unfavoriteEvent(event.id)
        api.joinEvent(event.id); api.checkInEvent(event.id); api.leaveEvent(event.id); api.declineEvent(event.id)
        staff.uploadEventImage(event.id, PNG); staff.deleteEventImage(event.id)
        staff.inviteToEvent(event.id, "Gina", "")
        assertEquals(2, staff.inviteMembers(event.id, listOf(me.id, staff.me().id)).skipped)
        staff.confirmAttendance(event.id, staff.me().id)
        assertTrue(staff.eventParticipants(event.id).isNotEmpty())
        assertTrue(api.eventCategoriesRaw().contains("categories"))
        assertTrue(api.searchMembers(MemberSearch(query = "Sam", ageMin = 18)).size <= 1)
        api.setAgeVisible(true); api.members(); api.places(); api.places("Paphos", "Alle", "a"); api.popularPlaces("Agia Napa")
        api.memberDetail(staff.me().id)
        api.blockUser(staff.me().id, "spam"); assertEquals(1, api.blockedUsers().size); api.unblockUser(staff.me().id)
        api.muteUser(staff.me().id, ""); assertEquals(1, api.mutedUsers().size); api.unmuteUser(staff.me().id)
        api.saveEventFilters(api.eventFilters().copy(radiusKm = 40))
        api.favoriteUser(staff.me().id); api.favoriteMembers(); api.unfavoriteUser(staff.me().id); api.knownPeople()
        api.savePushRegions(api.pushRegions().available.take(1))
        val group = staff.createGroup("Hikers", "Weekend", "Paphos", "Sport", "public")
        api.joinGroup(group.id); api.leaveGroup(group.id); api.groups()
        val chat = api.createDirectChat(staff.me().id)
        api.createGroupChat("Trio", listOf(staff.me().id))
        val sent = api.sendMessage(chat.id, "Hello")
        assertEquals("Hello", api.messages(chat.id).last().body)
        assertEquals(2, api.chats().size)
        api.reportMessage(sent.id, "spam", "")
        api.createReport(event.id, null, "event_review", "ok")
        staff.preparePush("android-local:x")
        val test = staff.createTestNotification()
        staff.markNotificationRead(test.id)
        assertTrue(staff.notifications().isNotEmpty())
        api.saveNotificationSettings(api.notificationSettings().copy(marketing = true))
        api.savePrivacySettings(api.privacySettings().copy(analyticsConsent = true))
        api.createDataRequest("export", ""); api.createSupportTicket("technical", "Crash", "On start")
        assertTrue(api.billingPlans().isNotEmpty())
        assertEquals("free", api.billingSubscription().tier)
        api.saveTileInput(TileDetail("Walk", "", "event", event = event), "note", "Paphos", "2099-01-01", "chat")
        staff.adminStats()
        assertEquals(67, api.latestVersion().versionCode)
        assertTrue(api.supportEmail().contains("@"))
        staff.deleteEvent(event.id)
        val renewed = ApiClient(server.url, staff.changePassword("secret123", "newsecret1"))
        assertEquals(0, renewed.deleteAccount("newsecret1"))
        api.logout()
    }
}
