/*
 * Renders the app's top-level screen as a composable function object and picks one of four screens
 * from the current token and profile: offline retry, sign-in, age gate or the main surface. All
 * shared state lives in MutableState holders passed in by the caller; callbacks write the token,
 * profile, event list, message and loading flag back into them, and that drives recomposition and
 * with it the next screen choice. Every network call goes through request, with the base URL and
 * token read from state at the moment the call runs. Sign-in flows run on the supplied scope, set
 * the loading flag around the call and persist the token and remembered login through
 * SessionStore. MainSurface callbacks either launch their own coroutine and report through onDone,
 * or call request directly and leave failures to their caller.
 */
package com.gardalio.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps no state of its own. Each field is a holder passed in by the caller, read on every
 * composition and written from callbacks, so any change made here also recomposes whatever else
 * observes the same holders. Because it is a function type, an instance is passed and called like
 * any composable lambda.
 */
internal class GardaLioAppContent(
    private val omazing: OmazingColors,
    private val scope: CoroutineScope,
    private val store: SessionStore,
    private val context: Context,
    private val subscriptions: SubscriptionController,
    private val tokenDelegate: MutableState<String>,
    private val userDelegate: MutableState<UserProfile?>,
    private val loadingDelegate: MutableState<Boolean>,
    private val apiUrlDelegate: MutableState<String>,
    private val languageDelegate: MutableState<String>,
    private val eventsDelegate: MutableState<List<CyprusEvent>>,
    private val messageDelegate: MutableState<String>,
    private val latestVersionDelegate: MutableState<AppVersion>,
    private val requestedEventDelegate: MutableState<CyprusEvent?>,
    private val selectedDelegate: MutableState<Section>,
) : @Composable () -> Unit {
    /**
     * Picks exactly one screen per composition by checking gates in order and returning from the
     * Box at the first match. For example, token "abc" with no profile shows the offline screen, a
     * blank token shows sign-in, and a profile whose birthDateSet is false shows the age gate.
     */
    @Composable
    override fun invoke() {
        // The gradient runs top to bottom through surface, bg and accentQuiet and sits behind
        // whichever screen is chosen below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(omazing.surface, omazing.bg, omazing.accentQuiet),
                    ),
                ),
        ) {
            // Logged in, but the profile could not be loaded yet.
            if (tokenDelegate.value.isNotBlank() && userDelegate.value == null) {
                // Keyed on the token, so the effect runs once when this screen first appears for a
                // token and again only if the token changes. Recompositions caused by loading or
                // message changes do not restart it.
                LaunchedEffect(tokenDelegate.value) {
                    // Skips the automatic refresh while a load is already running, so entering
                    // this screen in the middle of a request does not start a second one.
                    if (!loadingDelegate.value) {
                        // Passes the state holders rather than their current values, which lets
                        // refresh read and write the same states this screen reads.
                        refresh(scope, tokenDelegate, loadingDelegate, store, apiUrlDelegate, userDelegate, languageDelegate, eventsDelegate, messageDelegate, latestVersionDelegate)
                    }
                }
                // Shown while a token exists but the profile is still null. The screen stays until
                // the profile state becomes non-null or the user logs out.
                OfflineScreen(
                    language = languageDelegate.value,
                    loading = loadingDelegate.value,
                    onRetry = {
                        if (!loadingDelegate.value) {
                            // Uses the same guard as the effect, so a tap during loading is
                            // ignored, not queued.
                            refresh(scope, tokenDelegate, loadingDelegate, store, apiUrlDelegate, userDelegate, languageDelegate, eventsDelegate, messageDelegate, latestVersionDelegate)
                        }
                    },
                    onLogout = {
                        signOutLocally(store, scope, tokenDelegate, apiUrlDelegate, userDelegate, eventsDelegate, requestedEventDelegate, selectedDelegate)
                    },
                )
                // Returning here keeps the sign-in branch below from also rendering, because its
                // condition holds too whenever the profile is null.
                return@Box
            }
            // The branch above already returned for a non-blank token with no profile. So this
            // branch is reached only when the token is blank, whether or not a profile is still
            // held.
            if (tokenDelegate.value.isBlank() || userDelegate.value == null) {
                // The remembered login values are read from the store each time this branch
                // composes, not cached. A language picked here is passed through sanitizeLanguage
                // before it is put in state and saved.
                AuthScreen(
                    apiUrl = apiUrlDelegate.value,
                    language = languageDelegate.value,
                    message = messageDelegate.value,
                    loading = loadingDelegate.value,
                    updateVersion = latestVersionDelegate.value,
                    rememberedLogin = store.rememberedLogin(),
                    rememberLoginEnabled = store.rememberLoginEnabled(),
                    onLanguageChange = { languageCode ->
                        languageDelegate.value = sanitizeLanguage(languageCode)
                        store.saveLanguage(languageDelegate.value)
                    },
                    onApiUrlSave = { apiUrl ->
                        apiUrlDelegate.value = apiUrl
                        store.saveApiUrl(apiUrl)
                    },
                    onOpenUpdate = { openUpdate(context, it) },
                    onLogin = { email, password, rememberLogin ->
                        loadingDelegate.value = true
                        scope.launch {
                            // runCatching turns any exception thrown by request into a failure
                            // result, so the loading flag below is cleared after either outcome.
                            runCatching {
                                // Passes null for the token because no session exists yet, and the
                                // body holds only email and password.
                                request(
                                    apiUrlDelegate.value,
                                    null,
                                    "POST",
                                    "auth/login",
                                    JSONObject()
                                        .put("email", email)
                                        .put("password", password),
                                )
                            }.onSuccess { response ->
                                val token = response.optString("token")
                                // The remember choice is applied on every successful login, so
                                // unchecking it removes an email saved earlier.
                                if (rememberLogin) {
                                    store.saveRememberedLogin(email)
                                } else {
                                    store.clearRememberedLogin()
                                }
                                // optString yields an empty string when the response has no token
                                // field, and that value is still saved and put in state.
                                store.saveToken(token)
                                tokenDelegate.value = token
                                // A non-null profile together with a non-blank token moves the
                                // next composition past the sign-in branch to the age gate or the
                                // main surface.
                                userDelegate.value = UserProfile.fromJson(response.getJSONObject("user"))
                                // The event list is replaced only when the response includes
                                // upcoming_events; otherwise the previous list is kept.
                                response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                                // A non-blank server language replaces the current one in state.
                                // Unlike onLanguageChange, it is not passed through
                                // sanitizeLanguage or saved to the store here.
                                response.optString("language", "").takeIf { it.isNotBlank() }?.let(languageDelegate::setValue)
                                // Clears any earlier error text so the next screen does not start
                                // with a stale message.
                                messageDelegate.value = ""
                            }.onFailure {
                                // A null exception message becomes an empty string.
                                messageDelegate.value = it.message.orEmpty()
                            }
                            // Runs after the onSuccess or onFailure block, clearing the flag that
                            // was set before launch.
                            loadingDelegate.value = false
                        }
                    },
                    onRegister = { email, password, name, city, profileType, birthDate, rememberLogin ->
                        loadingDelegate.value = true
                        scope.launch {
                            // Failures are captured the same way as for login, so the loading flag
                            // below is cleared after either outcome.
                            runCatching {
                                // Registration sends name, city, profile_type and birth_date along
                                // with the credentials.
                                request(
                                    apiUrlDelegate.value,
                                    null,
                                    "POST",
                                    "auth/register",
                                    JSONObject()
                                        .put("email", email)
                                        .put("password", password)
                                        .put("name", name)
                                        .put("city", city)
                                        .put("profile_type", profileType)
                                        .put("birth_date", birthDate),
                                )
                            }.onSuccess { response ->
                                val token = response.optString("token")
                                // Same remember rule as login: a false choice clears any saved
                                // email.
                                if (rememberLogin) {
                                    store.saveRememberedLogin(email)
                                } else {
                                    store.clearRememberedLogin()
                                }
                                // Session setup matches login: the token is saved and set, the
                                // profile comes from user, and events and language are taken only
                                // when present.
                                store.saveToken(token)
                                tokenDelegate.value = token
                                userDelegate.value = UserProfile.fromJson(response.getJSONObject("user"))
                                response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                                response.optString("language", "").takeIf { it.isNotBlank() }?.let(languageDelegate::setValue)
                                // Unlike login, the server's message is kept after registration;
                                // optString gives an empty string when there is none.
                                messageDelegate.value = response.optString("message")
                            }.onFailure {
                                // The exception text replaces the message shown on the sign-in
                                // screen.
                                messageDelegate.value = it.message.orEmpty()
                            }
                            // Cleared after either outcome, matching the login flow.
                            loadingDelegate.value = false
                        }
                    },
                    onProviderLogin = { provider, name, city, profileType ->
                        loadingDelegate.value = true
                        scope.launch {
                            // Provider sign-in sends no password; the body carries the provider
                            // plus name, city and profile_type.
                            runCatching {
                                request(
                                    apiUrlDelegate.value,
                                    null,
                                    "POST",
                                    "auth/provider",
                                    JSONObject()
                                        .put("provider", provider)
                                        .put("name", name)
                                        .put("city", city)
                                        .put("profile_type", profileType),
                                )
                            }.onSuccess { response ->
                                val token = response.optString("token")
                                // This flow never touches the remembered login, so a saved email
                                // is left as it was.
                                store.saveToken(token)
                                tokenDelegate.value = token
                                userDelegate.value = UserProfile.fromJson(response.getJSONObject("user"))
                                response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                                response.optString("language", "").takeIf { it.isNotBlank() }?.let(languageDelegate::setValue)
                                messageDelegate.value = ""
                            }.onFailure {
                                // The failure text goes to the shared message, as in the other
                                // sign-in flows.
                                messageDelegate.value = it.message.orEmpty()
                            }
                            // Clears the loading flag set before launch.
                            loadingDelegate.value = false
                        }
                    },
                )
                // Ends this branch, so the code below sees only a user with both a token and a
                // profile.
                return@Box
            }
            // Not null here, because both branches above return whenever the profile is null.
            val currentUser = userDelegate.value!!
            // An account without a birth date is held at the age gate, and no main content is
            // composed until a profile with birthDateSet arrives.
            if (!currentUser.birthDateSet) {
                // onSubmit calls request directly with no runCatching, so any exception propagates
                // to whatever invokes onSubmit inside AgeGateScreen. The profile from the response
                // replaces the old one, and once it has birthDateSet the next composition shows
                // MainSurface.
                AgeGateScreen(
                    language = languageDelegate.value,
                    onSubmit = { birthDate ->
                        val response = request(apiUrlDelegate.value, tokenDelegate.value, "POST", "me/birth-date", JSONObject().put("birth_date", birthDate))
                        userDelegate.value = UserProfile.fromJson(response.getJSONObject("user"))
                        response.optJSONArray("upcoming_events")?.let {
                            // Replaced only when the response carries upcoming_events.
                            eventsDelegate.value = it.toCyprusEvents()
                        }
                        messageDelegate.value = response.optString("message", "")
                    },
                    onLogout = {
                        signOutLocally(store, scope, tokenDelegate, apiUrlDelegate, userDelegate, eventsDelegate, requestedEventDelegate, selectedDelegate)
                    },
                )
                // Keeps MainSurface from composing under the age gate.
                return@Box
            }
            // Most callbacks below read apiUrlDelegate and tokenDelegate when they are invoked,
            // not when they are composed, so a token rotated by the password change is used by
            // every later request. Callbacks that launch on scope report through onDone; the
            // others call request directly and leave exceptions to the caller in MainSurface.
            MainSurface(
                user = currentUser,
                events = eventsDelegate.value,
                selected = selectedDelegate.value,
                language = languageDelegate.value,
                message = messageDelegate.value,
                updateVersion = latestVersionDelegate.value,
                onSelect = { selectedDelegate.value = it },
                onRefresh = {
                    refresh(scope, tokenDelegate, loadingDelegate, store, apiUrlDelegate, userDelegate, languageDelegate, eventsDelegate, messageDelegate, latestVersionDelegate)
                },
                onLogout = {
                    signOutLocally(store, scope, tokenDelegate, apiUrlDelegate, userDelegate, eventsDelegate, requestedEventDelegate, selectedDelegate)
                },
                onLanguageChange = { nextLanguage ->
                    val languageCode = sanitizeLanguage(nextLanguage)
                    languageDelegate.value = languageCode
                    store.saveLanguage(languageCode)
                    scope.launch {
                        // The language is switched and stored locally before the server call, so
                        // the UI changes at once. On failure the local choice stays, and only the
                        // error message is set.
                        runCatching {
                            // The profile is refreshed only if the response includes a user
                            // object.
                            request(apiUrlDelegate.value, tokenDelegate.value, "POST", "mobile/language", JSONObject().put("language", languageCode))
                        }.onSuccess { response ->
                            response.optJSONObject("user")?.let { userDelegate.value = UserProfile.fromJson(it) }
                        }.onFailure {
                            // The failure text is the only trace of a failed sync; the language
                            // already set above is not rolled back.
                            messageDelegate.value = it.message.orEmpty()
                        }
                    }
                },
                { name, email, phone, city, bio, profileType ->
                    val response = request(
                        apiUrlDelegate.value,
                        tokenDelegate.value,
                        "POST",
                        "me/profile",
                        JSONObject()
                            .put("name", name)
                            .put("email", email)
                            .put("phone", phone)
                            .put("city", city)
                            .put("bio", bio)
                            .put("profile_type", profileType),
                    )
                    // The returned user replaces the profile. getJSONObject throws when the
                    // response lacks it, and that exception reaches the caller just as a request
                    // error would.
                    userDelegate.value = UserProfile.fromJson(response.getJSONObject("user"))
                    // Saves the language currently in state, not one taken from the response.
                    store.saveLanguage(languageDelegate.value)
                    // The raw response is returned so the caller can read any further fields
                    // itself.
                    response
                },
                { title, description, city, venue, startsAt, category, latitude, longitude, capacity, visibility, participantDetails, genderRestriction, minAge, maxAge, inviteName, inviteEmail, activity, eventLanguage, onDone ->
                    scope.launch {
                        // Launched on scope so the caller is not blocked; the outcome comes back
                        // only through onDone.
                        runCatching {
                            // Creation sends latitude, longitude and the invite fields, which the
                            // edit request below leaves out.
                            request(
                                apiUrlDelegate.value,
                                tokenDelegate.value,
                                "POST",
                                "events",
                                JSONObject()
                                    .put("title", title)
                                    .put("description", description)
                                    .put("city", city)
                                    .put("venue", venue)
                                    .put("starts_at", startsAt)
                                    .put("category", category)
                                    .put("latitude", latitude)
                                    .put("longitude", longitude)
                                    .put("capacity", capacity)
                                    .put("visibility", visibility)
                                    .put("participant_details", participantDetails)
                                    .put("gender_restriction", genderRestriction)
                                    .put("min_age", minAge)
                                    .put("max_age", maxAge)
                                    .put("activity", activity)
                                    .put("event_language", eventLanguage)
                                    .put("invite_email", inviteEmail)
                                    .put("invite_name", inviteName),
                            )
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // On success the message is written to shared state and also passed to
                            // onDone.
                            messageDelegate.value = response.optString("message", "")
                            // true tells the caller the server accepted the event.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // A failure is reported only through onDone with false;
                            // messageDelegate is not changed.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                { event, title, description, city, venue, startsAt, category, capacity, visibility, participantDetails, genderRestriction, minAge, maxAge, activity, eventLanguage, onDone ->
                    scope.launch {
                        // Same success and failure handling as creation: shared message and
                        // onDone(true) on success, onDone(false) alone on failure.
                        runCatching {
                            // Edits post to events/{id}, so an event with id 42 goes to events/42,
                            // and the body carries no coordinates or invite fields.
                            request(
                                apiUrlDelegate.value,
                                tokenDelegate.value,
                                "POST",
                                "events/${event.id}",
                                JSONObject()
                                    .put("title", title)
                                    .put("description", description)
                                    .put("city", city)
                                    .put("venue", venue)
                                    .put("starts_at", startsAt)
                                    .put("category", category)
                                    .put("capacity", capacity)
                                    .put("visibility", visibility)
                                    .put("participant_details", participantDetails)
                                    .put("gender_restriction", genderRestriction)
                                    .put("min_age", minAge)
                                    .put("max_age", maxAge)
                                    .put("activity", activity)
                                    .put("event_language", eventLanguage),
                            )
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // The server message replaces the shared message only on success.
                            messageDelegate.value = response.optString("message", "")
                            // The caller gets the same text that was just stored.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Edit failures leave the shared message untouched.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                { event, onDone ->
                    scope.launch {
                        // Join follows the same pattern: the event list is replaced when present,
                        // and the outcome goes to onDone.
                        runCatching {
                            // Join sends no body; for example, an event with id 42 posts to
                            // events/42/join.
                            request(apiUrlDelegate.value, tokenDelegate.value, "POST", "events/${event.id}/join")
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // Stored before onDone so both see the same text.
                            messageDelegate.value = response.optString("message", "")
                            // Reports success with the server's message.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Only the callback learns of the failure.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                { event, onDone ->
                    scope.launch {
                        // Leaving reports through onDone exactly like join.
                        runCatching {
                            // Among the event actions, only leave and delete use DELETE.
                            request(apiUrlDelegate.value, tokenDelegate.value, "DELETE", "events/${event.id}/leave")
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // Shared message is set only on success.
                            messageDelegate.value = response.optString("message", "")
                            // Reports success with the stored message.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Failure text goes to onDone alone.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                { event, onDone ->
                    scope.launch {
                        // Publishing replaces the event list when the response carries one.
                        runCatching {
                            // Publish posts with no body to events/{id}/publish.
                            request(apiUrlDelegate.value, tokenDelegate.value, "POST", "events/${event.id}/publish")
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // Shared message is set only on success.
                            messageDelegate.value = response.optString("message", "")
                            // Reports success with the stored message.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Failure text goes to onDone alone.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                { event, onDone ->
                    scope.launch {
                        // Deletion refreshes the event list from the response when present.
                        runCatching {
                            // Deletes via DELETE on events/{id} with no body.
                            request(apiUrlDelegate.value, tokenDelegate.value, "DELETE", "events/${event.id}")
                        }.onSuccess { response ->
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // Shared message is set only on success.
                            messageDelegate.value = response.optString("message", "")
                            // Reports success with the stored message.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Failure text goes to onDone alone.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                requestedEvent = requestedEventDelegate.value,
                onRequestedEventHandled = { requestedEventDelegate.value = null },
                { event, onDone ->
                    scope.launch {
                        // Requesting a spot is the only event action here that also refreshes the
                        // profile, and only when the response carries a user object.
                        runCatching {
                            // Posts with no body to events/{id}/request.
                            request(apiUrlDelegate.value, tokenDelegate.value, "POST", "events/${event.id}/request")
                        }.onSuccess { response ->
                            response.optJSONObject("user")?.let { userDelegate.value = UserProfile.fromJson(it) }
                            // The profile update above runs before the event list is replaced.
                            response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                            // Shared message is set only on success.
                            messageDelegate.value = response.optString("message", "")
                            // Reports success with the stored message.
                            onDone(true, messageDelegate.value)
                        }.onFailure {
                            // Failure text goes to onDone alone.
                            onDone(false, it.message.orEmpty())
                        }
                    }
                },
                subscriptions,
                { currentPassword, password ->
                    val response = request(
                        apiUrlDelegate.value,
                        tokenDelegate.value,
                        "POST",
                        "me/password",
                        JSONObject()
                            .put("current_password", currentPassword)
                            .put("password", password),
                    )
                    // A rotated token is stored and used for later requests only when the response
                    // carries a non-blank one. Otherwise the token stays as it was.
                    response.optString("token", "").takeIf { it.isNotBlank() }?.let { store.saveToken(it); tokenDelegate.value = it }
                    // The response is returned whether or not a new token was present.
                    response
                },
                { currentPassword ->
                    val response = request(apiUrlDelegate.value, tokenDelegate.value, "POST", "me/delete-account", JSONObject().put("current_password", currentPassword))
                    // The server message is set before signOutLocally runs. If request throws,
                    // this line and the sign-out are both skipped, so the local session stays.
                    messageDelegate.value = response.optString("message", "")
                    // Runs only after the server call returned without throwing.
                    signOutLocally(store, scope, tokenDelegate, apiUrlDelegate, userDelegate, eventsDelegate, requestedEventDelegate, selectedDelegate)
                },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "me/export") },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "notifications") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "POST", "notifications/read") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "tiles") },
                { feed, showLocal ->
                    showFreshLocalNotifications(context, store, feed, showLocal)
                },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "chats") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { path, body -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path, body) },
                { method, path, body -> request(apiUrlDelegate.value, tokenDelegate.value, method, path, body) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "me/subscription") },
                { request(apiUrlDelegate.value, tokenDelegate.value, "POST", "me/subscription/cancel") },
                { detail, note, city, date, contactWish, onDone ->
                    scope.launch {
                        // The tile request gives onDone a single string for both outcomes, with no
                        // success flag.
                        runCatching {
                            // Posts to tiles/{id}/request with note, city, date and contact_wish.
                            request(
                                apiUrlDelegate.value,
                                tokenDelegate.value,
                                "POST",
                                "tiles/${detail.id}/request",
                                JSONObject()
                                    .put("note", note)
                                    .put("city", city)
                                    .put("date", date)
                                    .put("contact_wish", contactWish),
                            )
                        }.onSuccess { response ->
                            onDone(response.optString("message", ""))
                        }.onFailure {
                            // The failure text is passed the same way as a success message; the
                            // shared message is not touched.
                            onDone(it.message.orEmpty())
                        }
                    }
                },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin/export") },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin/audit-logs") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "DELETE", path) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path) },
                { path ->
                    request(apiUrlDelegate.value, tokenDelegate.value, "POST", path).also { response ->
                        response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                    }
                },
                { path ->
                    request(apiUrlDelegate.value, tokenDelegate.value, "DELETE", path).also { response ->
                        response.optJSONArray("upcoming_events")?.let { eventsDelegate.value = it.toCyprusEvents() }
                    }
                },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin/users") },
                { kind, action, reason, subject, message ->
                    request(
                        apiUrlDelegate.value,
                        tokenDelegate.value,
                        "POST",
                        "admin/$kind/$action",
                        JSONObject()
                            .put("reason", reason)
                            .put("notification_subject", subject)
                            .put("notification_message", message),
                    )
                },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path) },
                { path, column, direction, page ->
                    request(
                        apiUrlDelegate.value,
                        tokenDelegate.value,
                        "POST",
                        path,
                        JSONObject()
                            .put("sort_column", column)
                            .put("sort_direction", direction)
                            .put("page", page),
                    )
                },
                { path, body -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path, body) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin/reports") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "DELETE", path) },
                { request(apiUrlDelegate.value, tokenDelegate.value, "GET", "admin/locations") },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "GET", path) },
                { path, body -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path, body) },
                { path -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path) },
                { path, body -> request(apiUrlDelegate.value, tokenDelegate.value, "POST", path, body) },
                { openUpdate(context, it) },
            )
        }
    }
}
