// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// In-memory data store. Every access happens while holding the store's monitor.
package com.gardalio.apiserver

import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64

internal class Relation(val reason: String, val createdAt: String)

internal class Privacy {
    var privacyPolicyAccepted = false
    var termsAccepted = false
    var analyticsConsent = false
    var marketingConsent = false
    var profileVisibility = "members"
    var locationVisibility = "city"
    var allowMemberSearch = true
}

internal class Subscription(
    val platform: String,
    val tier: String,
    val productId: String,
    var status: String,
    val expiresAt: String,
    val autoRenew: Boolean,
    val purchaseToken: String,
)

internal class User(
    val id: String,
    var email: String,
    var displayName: String,
    var city: String,
    var profileType: String,
    var language: String,
    val createdAt: String,
) {
    var password = "" // blank for accounts made by social login
    var provider = "password"
    var socialKey = ""
    var bio = ""
    var avatarUrl = ""
    var premiumTier = "free"
    var role = "member"
    var verified = false
    var trustScore = 0
    var radiusKm = 25
    var birthDate: LocalDate? = null
    var ageVisible = false
    val notificationSettings = LinkedHashMap(NOTIFICATION_DEFAULTS)
    val privacy = Privacy()
    var pushRegions: List<String> = emptyList()
    var pushRegionsConfigured = false
    var filterCity = ""
    var filterRadiusKm = 25
    var filterKind = "official"
    val favoriteEvents = LinkedHashMap<String, String>() // event id -> created at
    val favoriteUsers = LinkedHashMap<String, String>() // user id -> created at
    val blocks = LinkedHashMap<String, Relation>()
    val mutes = LinkedHashMap<String, Relation>()
    val subscriptions = mutableListOf<Subscription>()

    val isStaff get() = role == "admin" || role == "moderator"

    fun age(today: LocalDate = LocalDate.now()): Int? =
        birthDate?.let { ChronoUnit.YEARS.between(it, today).toInt() }

    companion object {
        val NOTIFICATION_DEFAULTS = linkedMapOf(
            "push_enabled" to true, "email_enabled" to true, "event_reminders" to true,
            "event_updates" to true, "invitations" to true, "direct_messages" to true,
            "group_messages" to true, "weekly_digest" to false, "product_updates" to false,
            "marketing" to false,
        )
    }
}

internal class Participation(var status: String, var since: String) {
    var checkedIn = false
    var checkedInAt = ""
    var attendanceConfirmed = false
}

internal class EmailInvite(val inviterId: String, val name: String, val email: String, val createdAt: String)

internal class Event(val id: String, val creatorId: String, val createdAt: String, val inviteCode: String, val chatId: String) {
    var title = ""
    var description = ""
    var city = ""
    var venue = ""
    var startsAt = ""
    var startsInstant: Instant = Instant.EPOCH
    var category = ""
    var maxParticipants = 8
    var visibility = "public"
    var participantDetails = ""
    var genderRestriction = "all"
    var ageRecommendation = 0
    var ageDelta = 0
    var activity = ""
    var language = ""
    var latitude: Double? = null
    var longitude: Double? = null
    var imageUrl = ""
    var imageVersion = 0
    val participants = LinkedHashMap<String, Participation>() // in order of joining
    val invited = LinkedHashMap<String, String>() // invited user id -> inviter id
    val emailInvites = mutableListOf<EmailInvite>()

    fun withStatus(status: String) = participants.filterValues { it.status == status }.keys.toList()
}

internal class GroupMember(var status: String, val role: String)

internal class Group(val id: String, val creatorId: String, val chatId: String, val createdAt: String) {
    var title = ""
    var description = ""
    var city = ""
    var category = "Community"
    var visibility = "public"
    val members = LinkedHashMap<String, GroupMember>()
}

internal class Message(val id: String, val chatId: String, val senderId: String, val body: String, val createdAt: String)

internal class Chat(
    val id: String,
    val type: String, // "direct", "group" or "event"
    var title: String,
    val createdAt: String,
    val eventId: String = "",
    val groupId: String = "",
) {
    val memberIds = LinkedHashSet<String>()
    val messages = mutableListOf<Message>()
}

internal class Notification(
    val id: String,
    val userId: String,
    val type: String,
    val title: String,
    val body: String,
    val entityType: String,
    val entityId: String,
    val actorUserId: String,
    val createdAt: String,
) {
    var readAt = ""
}

internal class ProfileRequest(
    val id: String,
    val userId: String,
    val requestType: String,
    var status: String,
    val publicUrl: String,
    val createdAt: String,
) {
    var reviewedAt = ""
}

internal class Report(
    val id: String,
    val reporterId: String,
    val reason: String,
    val details: String,
    val eventId: String,
    val userId: String,
    val messageId: String,
    val createdAt: String,
) {
    var status = "open"
}

internal class Media(val mime: String, val bytes: ByteArray)

internal class Store {
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, String>() // bearer token -> user id
    val events = LinkedHashMap<String, Event>()
    val groups = LinkedHashMap<String, Group>()
    val chats = LinkedHashMap<String, Chat>()
    val notifications = mutableListOf<Notification>()
    val profileRequests = mutableListOf<ProfileRequest>()
    val reports = mutableListOf<Report>()
    val paidReceipts = LinkedHashMap<String, String>() // purchase token -> user id
    val media = HashMap<String, Media>() // path below /media/ -> bytes

    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
}

private val random = SecureRandom()

internal fun newId(prefix: String): String {
    val bytes = ByteArray(6).also(random::nextBytes)
    return prefix + "_" + bytes.joinToString("") { "%02x".format(it) }
}

internal fun newToken(): String {
    val bytes = ByteArray(32).also(random::nextBytes)
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}

internal fun newCode(length: Int = 8): String {
    val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    return (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
}

internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

internal fun checkPassword(user: User, password: String): Boolean =
    user.password.isNotEmpty() && user.password == password
