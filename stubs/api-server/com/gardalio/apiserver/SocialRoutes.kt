// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Members, favourite members, known people, blocks and mutes, community groups and chats.
package com.gardalio.apiserver

import org.json.JSONArray
import org.json.JSONObject

private fun membersReply(list: List<JSONObject>) = JSONObject().put("members", JSONArray(list))

/** Others the viewer may see at all: not blocked in either direction. */
private fun Api.others(viewer: User) = store.users.values.filter { it.id != viewer.id && !blockedEitherWay(viewer, it) }

internal fun Api.members(c: Call): JSONObject {
    val user = me(c)
    val q = c.query["q"]?.trim().orEmpty().lowercase()
    val city = c.query["city"]?.trim().orEmpty()
    val type = c.query["profile_type"]?.trim().orEmpty()
    val favoritesOnly = c.query["favorites"] in setOf("1", "true")
    val ageMin = c.queryInt("age_min")
    val ageMax = c.queryInt("age_max")
    if (ageMin != null && ageMax != null && ageMin > ageMax) fail(400, "age_min cannot be larger than age_max.")
    val forEvent = c.query["for_event"]?.trim().orEmpty().ifEmpty { null }?.let { visibleEventOr404(user, it) }
    val found = others(user).filter { m ->
        val favorite = m.id in user.favoriteUsers
        val searchable = favorite || (m.privacy.allowMemberSearch && m.privacy.profileVisibility != "private")
        val age = if (m.ageVisible) m.age() else null
        searchable &&
            (!favoritesOnly || favorite) &&
            (q.isEmpty() || listOf(m.displayName, m.city, m.bio).any { it.lowercase().contains(q) }) &&
            (city.isEmpty() || m.city.equals(city, ignoreCase = true)) &&
            (type.isEmpty() || m.profileType.equals(type, ignoreCase = true)) &&
            (ageMin == null || (age != null && age >= ageMin)) &&
            (ageMax == null || (age != null && age <= ageMax))
    }.sortedWith(compareByDescending<User> { it.id in user.favoriteUsers }.thenBy { it.displayName.lowercase() }).take(200)
    return membersReply(found.map { m ->
        // With for_event each member carries their relation to that meetup: joined, waitlisted, declined or invited.
        val p = forEvent?.participants?.get(m.id)
        val invited = if (forEvent != null && p == null && m.id in forEvent.invited) "invited" else null
        memberJson(user, m, p, invited)
    })
}

internal fun Api.memberDetail(c: Call): JSONObject {
    val user = me(c)
    val m = userOr404(c.param("id"))
    if (m.id != user.id && blockedEitherWay(user, m) && !user.isStaff) fail(404, "Member not found.")
    val open = m.id == user.id || user.isStaff || m.privacy.profileVisibility != "private"
    val member = memberJson(user, m).put("bio", if (open) m.bio else "")
    val stats = JSONObject()
        .put("joined_events", joinedEvents(m).count { it.creatorId != m.id })
        .put("hosted_events", store.events.values.count { it.creatorId == m.id })
        .put("groups", store.groups.values.count { it.members[m.id]?.status == "member" })
    return JSONObject().put("member", member).put("stats", stats)
}

internal fun Api.favoriteMembers(c: Call): JSONObject {
    val user = me(c)
    return membersReply(user.favoriteUsers.keys.reversed().mapNotNull { store.users[it] }
        .filter { !blockedEitherWay(user, it) }.map { memberJson(user, it) })
}

internal fun Api.favoriteMember(c: Call): JSONObject {
    val user = me(c)
    val m = userOr404(c.param("id"))
    if (m.id == user.id) fail(400, "You cannot add yourself to your favourites.")
    if (blockedEitherWay(user, m)) fail(403, "You cannot add this member to your favourites.")
    user.favoriteUsers.putIfAbsent(m.id, now())
    return JSONObject().put("member", memberJson(user, m))
}

internal fun Api.unfavoriteMember(c: Call): JSONObject {
    val user = me(c)
    val removed = user.favoriteUsers.remove(c.param("id")) != null
    return JSONObject().put("status", if (removed) "removed" else "not_favorite")
}

/** Members who joined at least one meetup together with the caller, most shared first. */
internal fun Api.knownPeople(c: Call): JSONObject {
    val user = me(c)
    val known = others(user).map { it to sharedEvents(user, it) }.filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<User, Int>> { it.second }.thenBy { it.first.displayName.lowercase() })
    return membersReply(known.map { memberJson(user, it.first) })
}

internal fun Api.relations(c: Call, mute: Boolean): JSONObject {
    val user = me(c)
    val map = if (mute) user.mutes else user.blocks
    val list = JSONArray()
    map.entries.reversed().filter { it.key in store.users }.forEach { list.put(relationJson(it.key, it.value)) }
    return JSONObject().put(if (mute) "mutes" else "blocks", list)
}

internal fun Api.addRelation(c: Call, mute: Boolean): JSONObject {
    val user = me(c)
    val target = userOr404(c.param("id"))
    if (target.id == user.id) fail(400, if (mute) "You cannot mute yourself." else "You cannot block yourself.")
    val reason = c.str("reason").trim().take(500)
    if (mute) user.mutes.putIfAbsent(target.id, Relation(reason, now())) else {
        user.blocks.putIfAbsent(target.id, Relation(reason, now()))
        user.favoriteUsers.remove(target.id)
        target.favoriteUsers.remove(user.id)
    }
    return JSONObject().put("status", if (mute) "muted" else "blocked")
}

internal fun Api.removeRelation(c: Call, mute: Boolean): JSONObject {
    val user = me(c)
    val id = c.param("id")
    val removed = (if (mute) user.mutes else user.blocks).remove(id) != null
    if (!removed && id !in store.users) fail(404, "Member not found.")
    return JSONObject().put("status", if (mute) "unmuted" else "unblocked")
}

// ---- groups --------------------------------------------------------------------------------

/** Closed groups are listed too, so that people can ask to join them. */
private fun Api.groupOr404(id: String): Group = store.groups[id] ?: fail(404, "Group not found.")

internal fun Api.listGroups(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    store.groups.values.reversed().filter { g -> store.users[g.creatorId]?.let { blockedEitherWay(user, it) } != true || user.id in g.members }
        .forEach { list.put(groupJson(user, it)) }
    return JSONObject().put("groups", list)
}

internal fun Api.createGroup(c: Call): JSONObject {
    val user = me(c)
    val title = c.required("title", "Title")
    if (title.length > 120) fail(400, "The title can have at most 120 characters.")
    val city = c.required("city", "City")
    val visibility = c.str("visibility").trim().ifEmpty { "public" }
    if (visibility !in setOf("public", "closed")) fail(400, "visibility must be public or closed.")
    val chatId = newId("cht")
    val g = Group(newId("grp"), user.id, chatId, now())
    g.title = title
    g.description = c.str("description").trim()
    g.city = city
    g.category = c.str("category").trim().ifEmpty { "Community" }
    g.visibility = visibility
    g.members[user.id] = GroupMember("member", "owner")
    store.chats[chatId] = Chat(chatId, "group", title, now(), groupId = g.id).also { it.memberIds += user.id }
    store.groups[g.id] = g
    return JSONObject().put("group", groupJson(user, g))
}

internal fun Api.joinGroup(c: Call): JSONObject {
    val user = me(c)
    val g = groupOr404(c.param("id"))
    val owner = store.users[g.creatorId]
    if (owner != null && blockedEitherWay(user, owner)) fail(403, "You cannot join this group.")
    if (g.members[user.id] == null) {
        if (g.visibility == "closed") {
            g.members[user.id] = GroupMember("pending", "member")
            owner?.let { notify(it, "group_request", "Join request", "${user.displayName} asked to join \u201C${g.title}\u201D.", "group", g.id, user, "group_messages") }
        } else {
            g.members[user.id] = GroupMember("member", "member")
            store.chats[g.chatId]?.memberIds?.add(user.id)
            owner?.let { notify(it, "group_join", "New group member", "${user.displayName} joined \u201C${g.title}\u201D.", "group", g.id, user, "group_messages") }
        }
    }
    return JSONObject().put("group", groupJson(user, g))
}

internal fun Api.leaveGroup(c: Call): JSONObject {
    val user = me(c)
    val g = groupOr404(c.param("id"))
    if (g.creatorId == user.id) fail(400, "The group owner cannot leave the group.")
    g.members.remove(user.id) ?: fail(409, "You are not a member of this group.")
    store.chats[g.chatId]?.memberIds?.remove(user.id)
    return JSONObject().put("group", groupJson(user, g))
}

// ---- chats ---------------------------------------------------------------------------------

internal fun Api.listChats(c: Call): JSONObject {
    val user = me(c)
    val list = JSONArray()
    store.chats.values.filter { user.id in it.memberIds }
        .sortedByDescending { it.messages.lastOrNull()?.createdAt ?: it.createdAt }
        .forEach { list.put(chatJson(user, it)) }
    return JSONObject().put("chats", list)
}

internal fun Api.directChat(c: Call): JSONObject {
    val user = me(c)
    val target = userOr404(c.required("target_user_id", "target_user_id"))
    if (target.id == user.id) fail(400, "You cannot start a chat with yourself.")
    if (blockedEitherWay(user, target)) fail(403, "You cannot message this member.")
    val chat = store.chats.values.firstOrNull { it.type == "direct" && it.memberIds == setOf(user.id, target.id) }
        ?: Chat(newId("cht"), "direct", "", now()).also {
            it.memberIds += user.id; it.memberIds += target.id
            store.chats[it.id] = it
        }
    return JSONObject().put("chat", chatJson(user, chat))
}

internal fun Api.groupChat(c: Call): JSONObject {
    val user = me(c)
    val title = c.str("title").trim().ifEmpty { "Group chat" }
    if (title.length > 120) fail(400, "The title can have at most 120 characters.")
    val others = c.stringList("member_ids").distinct().filter { it != user.id }.map { id ->
        val m = store.users[id] ?: fail(404, "Member not found: $id.")
        if (blockedEitherWay(user, m)) fail(403, "You cannot add ${m.displayName} to a chat.")
        m
    }
    if (others.isEmpty()) fail(400, "Choose at least one other member for the group chat.")
    val chat = Chat(newId("cht"), "group", title, now())
    chat.memberIds += user.id
    others.forEach { chat.memberIds += it.id }
    store.chats[chat.id] = chat
    return JSONObject().put("chat", chatJson(user, chat))
}

private fun Api.memberChat(user: User, id: String): Chat {
    val chat = store.chats[id] ?: fail(404, "Chat not found.")
    if (user.id !in chat.memberIds) fail(403, "Only members of this chat can read and write in it.")
    return chat
}

internal fun Api.messages(c: Call): JSONObject {
    val user = me(c)
    val chat = memberChat(user, c.param("id"))
    val list = JSONArray()
    chat.messages.takeLast(500).forEach { list.put(messageJson(it)) }
    return JSONObject().put("messages", list)
}

internal fun Api.sendMessage(c: Call): JSONObject {
    val user = me(c)
    val chat = memberChat(user, c.param("id"))
    val body = c.str("body").trim()
    if (body.isEmpty()) fail(400, "The message is empty.")
    if (body.length > 4000) fail(400, "The message can have at most 4000 characters.")
    val others = chat.memberIds.filter { it != user.id }.mapNotNull { store.users[it] }
    if (chat.type == "direct" && others.any { blockedEitherWay(user, it) }) fail(403, "You cannot message this member.")
    val message = Message(newId("msg"), chat.id, user.id, body, now())
    chat.messages += message
    val direct = chat.type == "direct"
    others.forEach {
        notify(it, "message", if (direct) "New message from ${user.displayName}" else "${user.displayName} in ${chatTitle(it, chat)}",
            body.take(140), "chat", chat.id, user, if (direct) "direct_messages" else "group_messages")
    }
    return JSONObject().put("message", messageJson(message))
}
