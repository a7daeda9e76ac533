// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// HTTP plumbing (JDK HttpServer), the route table and the command-line launcher.
package com.gardalio.apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Thrown by handlers; becomes `{"error": message}` with the given status. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

internal fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

/** One parsed request as the handlers see it. */
internal class Call(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JSONObject,
    val bearer: String,
) {
    fun param(name: String): String = params.getValue(name)

    /** A body string; missing or JSON null give "". Numbers and booleans are turned into text. */
    fun str(key: String): String = if (!body.has(key) || body.isNull(key)) "" else body.get(key).toString()

    fun required(key: String, label: String = key): String =
        str(key).trim().ifEmpty { fail(400, "$label is required.") }

    fun has(key: String) = body.has(key) && !body.isNull(key)

    fun bool(key: String, default: Boolean): Boolean = when (val v = if (has(key)) body.get(key) else null) {
        null -> default
        is Boolean -> v
        is String -> when (v.lowercase()) {
            "true", "1", "yes" -> true
            "false", "0", "no" -> false
            else -> fail(400, "$key must be true or false.")
        }
        is Number -> v.toInt() != 0
        else -> fail(400, "$key must be true or false.")
    }

    fun int(key: String, default: Int): Int = when (val v = if (has(key)) body.get(key) else null) {
        null -> default
        is Number -> v.toInt()
        is String -> v.trim().toIntOrNull() ?: fail(400, "$key must be a whole number.")
        else -> fail(400, "$key must be a whole number.")
    }

    fun double(key: String): Double? = when (val v = if (has(key)) body.get(key) else null) {
        null -> null
        is Number -> v.toDouble()
        is String -> v.trim().ifEmpty { null }?.let { it.toDoubleOrNull() ?: fail(400, "$key must be a number.") }
        else -> fail(400, "$key must be a number.")
    }

    fun stringList(key: String): List<String> {
        if (!has(key)) return emptyList()
        val array = body.optJSONArray(key) ?: fail(400, "$key must be an array of strings.")
        return (0 until array.length()).map { array.opt(it)?.takeIf { v -> v != JSONObject.NULL }?.toString()?.trim() ?: "" }
            .filter { it.isNotEmpty() }
    }

    fun queryInt(key: String): Int? = query[key]?.trim()?.ifEmpty { null }?.let {
        it.toIntOrNull() ?: fail(400, "$key must be a whole number.")
    }
}

internal class Route(val method: String, val parts: List<String>, val handler: (Call) -> Any)

class ApiServer(port: Int = 0, adminEmails: Set<String> = emptySet()) {
    /** Server settings (app version, categories, places, support address, billing plans, ...). */
    val settings = ServerSettings()

    /** Print one line per request to stdout. */
    @Volatile var logRequests = false

    private val requestedPort = port
    private val store = Store()
    private val api = Api(store, settings, adminEmails.map { it.trim().lowercase() }.toSet()) { url }
    private val routes = buildRoutes(api)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: error("ApiServer is not started")
    val url: String get() = "http://127.0.0.1:$port"

    @Synchronized
    fun start(): ApiServer {
        check(server == null) { "ApiServer already started" }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        executor = pool
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        var path = exchange.requestURI.rawPath ?: "/"
        if (path.startsWith("/api/")) path = path.removePrefix("/api")
        val segments = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) }
        var status = 200
        var payload: Any
        try {
            val onPath = routes.filter { matches(it, segments) != null }
            val route = onPath.firstOrNull { it.method == method }
                ?: if (onPath.isEmpty()) fail(404, "Not found: $method $path") else fail(405, "Method $method is not allowed on $path.")
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else try {
                JSONObject(text)
            } catch (e: Exception) {
                fail(400, "The request body must be a JSON object.")
            }
            val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty().trim()
            val bearer = if (auth.startsWith("Bearer ", ignoreCase = true)) auth.substring(7).trim() else ""
            val call = Call(method, matches(route, segments)!!, parseQuery(exchange.requestURI.rawQuery), body, bearer)
            payload = synchronized(store) { route.handler(call) }
        } catch (e: ApiError) {
            status = e.status
            payload = JSONObject().put("error", e.message ?: "Error")
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            payload = JSONObject().put("error", "Internal server error.")
        }
        if (logRequests) println("$method $path -> $status")
        val (type, bytes) = when (payload) {
            is Media -> payload.mime to payload.bytes
            else -> "application/json; charset=utf-8" to payload.toString().toByteArray(Charsets.UTF_8)
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun matches(route: Route, segments: List<String>): Map<String, String>? {
        if (route.parts.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((part, seg) in route.parts.zip(segments)) {
            if (part.startsWith("{")) params[part.trim('{', '}')] = seg else if (part != seg) return null
        }
        return params
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
}

private fun buildRoutes(api: Api): List<Route> {
    val list = mutableListOf<Route>()
    fun r(method: String, path: String, handler: (Call) -> Any) {
        list += Route(method, path.split('/').filter { it.isNotEmpty() }, handler)
    }
    with(api) {
        // Accounts and the own profile
        r("POST", "/auth/register") { register(it) }
        r("POST", "/auth/login") { login(it) }
        r("POST", "/auth/social") { socialLogin(it) }
        r("POST", "/auth/password/forgot") { forgotPassword(it) }
        r("POST", "/auth/logout") { logout(it) }
        r("GET", "/me") { getMe(it) }
        r("PUT", "/me") { updateMe(it) }
        r("DELETE", "/me") { deleteMe(it) }
        r("POST", "/me/password") { changePassword(it) }
        r("POST", "/me/avatar-requests") { avatarRequest(it) }
        r("GET", "/me/profile-requests") { profileRequests(it) }
        r("GET", "/me/notifications") { notificationSettings(it) }
        r("PUT", "/me/notifications") { saveNotificationSettings(it) }
        r("GET", "/me/privacy") { privacy(it) }
        r("PUT", "/me/privacy") { savePrivacy(it) }
        r("GET", "/me/push-regions") { pushRegions(it) }
        r("PUT", "/me/push-regions") { savePushRegions(it) }
        r("GET", "/me/event-filters") { eventFilters(it) }
        r("PUT", "/me/event-filters") { saveEventFilters(it) }
        r("POST", "/me/data-requests") { dataRequest(it) }
        r("POST", "/push/register") { pushRegister(it) }
        // Events
        r("GET", "/events") { listEvents(it) }
        r("POST", "/events") { createEvent(it) }
        r("POST", "/events/invite") { inviteByContact(it) }
        r("PUT", "/events/{id}") { updateEvent(it) }
        r("DELETE", "/events/{id}") { deleteEvent(it) }
        r("POST", "/events/{id}/join") { joinEvent(it) }
        r("POST", "/events/{id}/decline") { declineEvent(it) }
        r("POST", "/events/{id}/leave") { leaveEvent(it) }
        r("POST", "/events/{id}/checkin") { checkIn(it) }
        r("GET", "/events/{id}/participants") { participants(it) }
        r("POST", "/events/{id}/confirm-attendance") { confirmAttendance(it) }
        r("POST", "/events/{id}/invitations") { inviteMembers(it) }
        r("POST", "/events/{id}/image") { setEventImage(it) }
        r("DELETE", "/events/{id}/image") { removeEventImage(it) }
        r("GET", "/me/favorites/events") { favoriteEvents(it) }
        r("POST", "/me/favorites/events/{id}") { favoriteEvent(it) }
        r("DELETE", "/me/favorites/events/{id}") { unfavoriteEvent(it) }
        r("POST", "/tile-inputs") { tileInput(it) }
        // Members, relations, groups and chats
        r("GET", "/members") { members(it) }
        r("GET", "/members/{id}") { memberDetail(it) }
        r("GET", "/me/favorites/users") { favoriteMembers(it) }
        r("POST", "/me/favorites/users/{id}") { favoriteMember(it) }
        r("DELETE", "/me/favorites/users/{id}") { unfavoriteMember(it) }
        r("GET", "/me/known-people") { knownPeople(it) }
        r("GET", "/me/blocks") { relations(it, mute = false) }
        r("POST", "/me/blocks/{id}") { addRelation(it, mute = false) }
        r("DELETE", "/me/blocks/{id}") { removeRelation(it, mute = false) }
        r("GET", "/me/mutes") { relations(it, mute = true) }
        r("POST", "/me/mutes/{id}") { addRelation(it, mute = true) }
        r("DELETE", "/me/mutes/{id}") { removeRelation(it, mute = true) }
        r("GET", "/groups") { listGroups(it) }
        r("POST", "/groups") { createGroup(it) }
        r("POST", "/groups/{id}/join") { joinGroup(it) }
        r("POST", "/groups/{id}/leave") { leaveGroup(it) }
        r("GET", "/chats") { listChats(it) }
        r("POST", "/chats/direct") { directChat(it) }
        r("POST", "/chats/group") { groupChat(it) }
        r("GET", "/chats/{id}/messages") { messages(it) }
        r("POST", "/chats/{id}/messages") { sendMessage(it) }
        // Notifications, reports, support, billing, admin, server settings
        r("GET", "/notifications") { notifications(it) }
        r("POST", "/notifications/test") { testNotification(it) }
        r("PUT", "/notifications/{id}/read") { markRead(it) }
        r("POST", "/reports") { createReport(it) }
        r("POST", "/support/tickets") { supportTicket(it) }
        r("GET", "/billing/plans") { billingPlans() }
        r("GET", "/billing/subscription") { subscription(it) }
        r("POST", "/billing/google/purchases") { syncGooglePurchase(it) }
        r("GET", "/admin/stats") { adminStats(it) }
        r("GET", "/app/version") { appVersion() }
        r("GET", "/event-categories") { eventCategories() }
        r("GET", "/places") { places(it) }
        r("GET", "/legal") { legal() }
        r("GET", "/media/{kind}/{file}") { media(it) }
    }
    return list
}

/** Options: --port N (default 8787), --admin EMAIL (repeatable). */
fun main(args: Array<String>) {
    var port = 8787
    val admins = LinkedHashSet<String>()
    var i = 0
    while (i < args.size) {
        when (val arg = args[i]) {
            "--port" -> port = args.getOrNull(++i)?.toIntOrNull() ?: usage("--port needs a number")
            "--admin" -> admins += args.getOrNull(++i) ?: usage("--admin needs an e-mail address")
            "--help", "-h" -> usage(null)
            else -> when {
                arg.startsWith("--port=") -> port = arg.substringAfter('=').toIntOrNull() ?: usage("--port needs a number")
                arg.startsWith("--admin=") -> admins += arg.substringAfter('=')
                else -> usage("unknown option $arg")
            }
        }
        i++
    }
    val server = ApiServer(port, admins).apply { logRequests = true }.start()
    println("GardaLio API stand-in listening on ${server.url}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}

private fun usage(problem: String?): Nothing {
    if (problem != null) System.err.println("Error: $problem")
    System.err.println("Usage: main [--port N] [--admin EMAIL]...")
    kotlin.system.exitProcess(if (problem == null) 0 else 2)
}
