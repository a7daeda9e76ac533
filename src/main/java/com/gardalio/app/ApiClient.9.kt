package com.gardalio.app

import org.json.JSONArray
import org.json.JSONObject

// Parsers that turn JSON objects from the server into the app's data models.
class ApiClient {

    /**
     * isNull is true for both a missing key and an explicit null, so age is 0 in either case. id,
     * email, display_name, profile_type and city are required; getString throws JSONException when
     * any is missing.
     */
    private fun parseUser(json: JSONObject): UserProfile = UserProfile(
        id = json.getString("id"),
        email = json.getString("email"),
        displayName = json.getString("display_name"),
        profileType = json.getString("profile_type"),
        city = json.getString("city"),
        preferredLanguage = sanitizeLanguage(json.optString("preferred_language", "de")),
        bio = json.optString("bio", ""),
        avatarUrl = json.optString("avatar_url", ""),
        premiumTier = json.optString("premium_tier", "free"),
        role = json.optString("role", "member"),
        verified = json.optBoolean("verified", false),
        trustScore = json.optInt("trust_score", 0),
        radiusKm = json.optInt("radius_km", 25),
        birthDateSet = json.optBoolean("birth_date_set", true),
        avatarApprovalPending = json.optBoolean("avatar_pending", false),
        ageVisible = json.optBoolean("age_visible", false),
        age = if (json.isNull("age")) 0 else json.optInt("age", 0)
    )

    /**
     * Unlike parseUser, age here is nullable: a missing, null or non-positive value yields null.
     * For example, 0 becomes null and 34 stays 34.
     */
    private fun parseMember(json: JSONObject): MemberProfile = MemberProfile(
        id = json.getString("id"),
        displayName = json.getString("display_name"),
        profileType = json.getString("profile_type"),
        city = json.getString("city"),
        avatarUrl = json.optString("avatar_url", ""),
        premiumTier = json.optString("premium_tier", "free"),
        role = json.optString("role", "member"),
        verified = json.optBoolean("verified", false),
        trustScore = json.optInt("trust_score", 0),
        isFavorite = json.optBoolean("is_favorite", false),
        favoriteCreatedAt = json.optString("favorite_created_at", ""),
        sharedEventCount = json.optInt("shared_events", 0),
        checkedInTogether = json.optBoolean("checked_in_together", false),
        status = json.optString("status", ""),
        attendanceConfirmed = json.optBoolean("attendance_confirmed", false),
        age = if (!json.has("age") || json.isNull("age")) null else json.optInt("age").takeIf { it > 0 },
        avatarApprovalPending = json.optBoolean("avatar_pending", false)
    )

    /**
     * optString returns the text "null" for an explicit JSON null, so image_url, activity and
     * language are checked with isNull first and mapped to an empty string.
     */
    private fun parseEvent(json: JSONObject): CyprusEvent {
        // captain is optional. Without it, hostName, hostBadgeLabel and hostUserId are empty.
        // captainId is read from creator_id on the event itself, not from this object.
        val captain = json.optJSONObject("captain")
        return CyprusEvent(
            id = json.getString("id"),
            title = json.getString("title"),
            description = json.getString("description"),
            city = json.getString("city"),
            venue = json.getString("venue"),
            startsAt = json.getString("starts_at"),
            maxParticipants = json.optInt("max_participants", 8),
            category = json.getString("category"),
            visibility = json.optString("visibility", "public"),
            participantDetails = json.optString("participant_details", ""),
            genderRestriction = json.optString("gender_restriction", "all"),
            ageRecommendation = json.optInt("age_recommendation", 0),
            ageDelta = json.optInt("age_delta", 0),
            participantCount = json.optInt("participants", 0),
            participantPreviews = json.optJSONArray("participant_previews").let { previews ->
                if (previews == null) emptyList()
                else (0 until previews.length()).map { index ->
                    val preview = previews.getJSONObject(index)
                    // Preview fields fall back to empty strings, but getJSONObject throws if an
                    // array element is not an object, which fails the whole event.
                    ParticipantPreview(
                        id = preview.optString("id"),
                        displayName = preview.optString("display_name"),
                        avatarUrl = preview.optString("avatar_url", "")
                    )
                }
            },
            waitlistCount = json.optInt("waitlist_count", 0),
            userStatus = json.optString("user_status", ""),
            checkedIn = json.optBoolean("checked_in", false),
            inviteCode = json.optString("invite_code", ""),
            inviteCount = json.optInt("invite_count", 0),
            captainId = json.optString("creator_id", ""),
            latitude = json.optNullableDouble("latitude"),
            longitude = json.optNullableDouble("longitude"),
            isFavorite = json.optBoolean("is_favorite", false),
            favoriteCreatedAt = json.optString("favorite_created_at", ""),
            chatId = json.optString("chat_id", ""),
            isOfficial = json.optBoolean("is_official", false),
            attendanceConfirmed = json.optBoolean("attendance_confirmed", false),
            hostName = captain?.optString("display_name", "") ?: "",
            hostBadgeLabel = captain?.optString("badge_label", "") ?: "",
            imageUrl = if (json.isNull("image_url")) "" else json.optString("image_url", "").trim(),
            declinedCount = json.optInt("declined_count", 0),
            isHighlighted = json.optBoolean("is_highlighted", false),
            hostBusiness = json.optBoolean("host_business", false),
            hostUserId = captain?.optString("user_id", "") ?: "",
            activity = if (json.isNull("activity")) "" else json.optString("activity", ""),
            language = if (json.isNull("language")) "" else json.optString("language", ""),
            hasStarted = json.optBoolean("has_started", false),
            isInvited = json.optBoolean("is_invited", false)
        )
    }

    /**
     * id, title, description and city are required; the rest default, with category falling back
     * to "Community".
     */
    private fun parseGroup(json: JSONObject): CommunityGroup = CommunityGroup(
        id = json.getString("id"),
        title = json.getString("title"),
        description = json.getString("description"),
        city = json.getString("city"),
        category = json.optString("category", "Community"),
        visibility = json.optString("visibility", "public"),
        creatorId = json.optString("creator_id", ""),
        chatId = json.optString("chat_id", ""),
        memberCount = json.optInt("member_count", 0),
        userStatus = json.optString("user_status", ""),
        userRole = json.optString("user_role", "")
    )

    /**
     * Only id is required; every other field falls back to a default, so a sparse notification
     * still parses.
     */
    private fun parseNotificationItem(json: JSONObject): NotificationItem = NotificationItem(
        id = json.getString("id"),
        type = json.optString("type", "update"),
        title = json.optString("title", "Mitteilung"),
        body = json.optString("body", ""),
        entityType = json.optString("entity_type", ""),
        entityId = json.optString("entity_id", ""),
        actorUserId = json.optString("actor_user_id", ""),
        actorName = json.optString("actor_name", ""),
        actorAvatarUrl = json.optString("actor_avatar_url", ""),
        createdAt = json.optString("created_at", ""),
        readAt = json.optString("read_at", "")
    )

    /**
     * Absent keys default to enabled for the delivery channels, reminders, invitations and
     * messages, and to disabled for weekly digest, product updates and marketing.
     */
    private fun parseNotificationSettings(json: JSONObject): NotificationSettings = NotificationSettings(
        pushEnabled = json.optBoolean("push_enabled", true),
        emailEnabled = json.optBoolean("email_enabled", true),
        eventReminders = json.optBoolean("event_reminders", true),
        eventUpdates = json.optBoolean("event_updates", true),
        invitations = json.optBoolean("invitations", true),
        directMessages = json.optBoolean("direct_messages", true),
        groupMessages = json.optBoolean("group_messages", true),
        weeklyDigest = json.optBoolean("weekly_digest", false),
        productUpdates = json.optBoolean("product_updates", false),
        marketing = json.optBoolean("marketing", false)
    )

    /**
     * Absent keys leave policy, terms, analytics and marketing consent false, while member search
     * defaults to allowed.
     */
    private fun parsePrivacySettings(json: JSONObject): PrivacySettings = PrivacySettings(
        privacyPolicyAccepted = json.optBoolean("privacy_policy_accepted", false),
        termsAccepted = json.optBoolean("terms_accepted", false),
        analyticsConsent = json.optBoolean("analytics_consent", false),
        marketingConsent = json.optBoolean("marketing_consent", false),
        profileVisibility = json.optString("profile_visibility", "members"),
        locationVisibility = json.optString("location_visibility", "city"),
        allowMemberSearch = json.optBoolean("allow_member_search", true)
    )

    /**
     * A missing "subscriptions" array yields an empty list rather than an error.
     */
    private fun parseSubscriptionStatus(json: JSONObject): SubscriptionStatus {
        val subscriptions = json.optJSONArray("subscriptions") ?: JSONArray()
        return SubscriptionStatus(
            tier = json.optString("tier", "free"),
            subscriptions = (0 until subscriptions.length()).map { index ->
                val item = subscriptions.getJSONObject(index)
                // expires_at and manage_url are checked with isNull so that a JSON null becomes ""
                // instead of the text "null".
                StoreSubscription(
                    platform = item.optString("platform"),
                    tier = item.optString("tier"),
                    productId = item.optString("product_id"),
                    status = item.optString("status"),
                    expiresAt = if (item.isNull("expires_at")) "" else item.optString("expires_at", ""),
                    autoRenew = item.optBoolean("auto_renew", false),
                    manageUrl = if (item.isNull("manage_url")) "" else item.optString("manage_url", "")
                )
            },
            googleObfuscatedAccountId = json.optString("google_obfuscated_account_id", "")
        )
    }

    /**
     * Only id is required. Absent request_type and status default to "avatar" and "pending".
     */
    private fun parseProfileChangeRequest(json: JSONObject): ProfileChangeRequest = ProfileChangeRequest(
        id = json.getString("id"),
        requestType = json.optString("request_type", "avatar"),
        status = json.optString("status", "pending"),
        publicUrl = json.optString("public_url", ""),
        createdAt = json.optString("created_at", ""),
        reviewedAt = json.optString("reviewed_at", "")
    )

    /**
     * member_count wins when present; otherwise the count falls back to the number of embedded
     * members, so 3 entries and no member_count give 3.
     */
    private fun parseChat(json: JSONObject): ChatSummary {
        // A missing "members" array gives an empty preview list and a count of 0. Each entry is
        // parsed with parseMember, so its required keys apply here too.
        val members = json.optJSONArray("members") ?: JSONArray()
        return ChatSummary(
            id = json.getString("id"),
            type = json.optString("type", "direct"),
            title = json.optString("title", "Chat"),
            eventId = json.optString("event_id", ""),
            groupId = json.optString("group_id", ""),
            lastMessage = json.optString("last_message", ""),
            lastAt = json.optString("last_at", ""),
            memberCount = json.optInt("member_count", members.length()),
            memberPreviews = (0 until members.length()).map { index ->
                parseMember(members.getJSONObject(index))
            }
        )
    }

    /**
     * Every counter defaults to 0 when absent, so a partial stats payload never throws.
     */
    private fun parseAdminStats(json: JSONObject): AdminStats = AdminStats(
        users = json.optInt("users", 0),
        verifiedUsers = json.optInt("verified_users", 0),
        events = json.optInt("events", 0),
        groups = json.optInt("groups", 0),
        activeEventParticipants = json.optInt("active_event_participants", 0),
        waitlistedEventParticipants = json.optInt("waitlisted_event_participants", 0),
        checkins = json.optInt("checkins", 0),
        openReports = json.optInt("open_reports", 0),
        queuedNotifications = json.optInt("queued_notifications", 0),
        paidReceipts = json.optInt("paid_receipts", 0)
    )

    /**
     * Everything except sender_name is required; a missing id, chat_id, sender_id, body or
     * created_at throws JSONException.
     */
    private fun parseMessage(json: JSONObject): ChatMessage = ChatMessage(
        id = json.getString("id"),
        chatId = json.getString("chat_id"),
        senderId = json.getString("sender_id"),
        senderName = json.optString("sender_name", "Member"),
        body = json.getString("body"),
        createdAt = json.getString("created_at")
    )
}
