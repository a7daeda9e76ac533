/*
 * Builds the app's root state once, connects it to the server helpers and picks one of four
 * screens from the token and the loaded profile. Every call through ExtraApi or the subscription
 * controller builds its client from the current apiUrl and token holders when it runs, so a new
 * login or server address reaches them without rebuilding anything. Two effects start on entry:
 * one refreshes the category list whenever apiUrl changes, and the other sends pending logouts and
 * then runs the auto-refresh loop. The screens and helpers receive the shared MutableState holders
 * and write results back into them, which decides the next route.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/**
 * The root: owns the session state and routes as GardaLioAppContent's doc says. A token with no
 * profile shows the offline screen, no token the login, a profile without a birth date the age
 * gate, anything else the main surface.
 */
@Composable
internal fun GardaLioApp() {
    val context = LocalContext.current
    // Each holder is remembered without a key, so it is created once for this composable's life.
    // The token, server address and language are read from the store only at that point, which is
    // why the language handlers below write to both the holder and the store.
    val store = remember { SessionStore(context) }
    val scope = rememberCoroutineScope()
    val token = remember { mutableStateOf(store.token()) }
    val apiUrl = remember { mutableStateOf(store.apiUrl()) }
    val language = remember { mutableStateOf(store.language()) }
    val user = remember { mutableStateOf<UserProfile?>(null) }
    val events = remember { mutableStateOf(emptyList<CyprusEvent>()) }
    val message = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val latestVersion = remember { mutableStateOf<AppVersion?>(null) }
    val selected = remember { mutableStateOf(Section.Home) }
    val requestedEvent = remember { mutableStateOf<CyprusEvent?>(null) }
    // Starts from the cached category text, so tiles can show before the server answers or when it
    // cannot be reached.
    val categories = remember { mutableStateOf(parseEventCategories(store.cachedEventCategories())) }
    val playBilling = remember { PlayBilling(context) }
    val subscriptions = remember {
        // The first lambda builds a fresh client on each call from the current holders. The
        // trailing one reloads the profile into user, which reroutes the screen.
        SubscriptionController(playBilling, { authedApi(apiUrl, token) }, scope) {
            user.value = authedApi(apiUrl, token).me()
        }
    }
    // Both are keyed on objects that are created only once, so each effect runs once. The result
    // each block returns is what runs when the root leaves composition.
    DisposableEffect(playBilling) { PlayBillingDisposable(playBilling) }
    DisposableEffect(subscriptions) { SubscriptionDisposable(subscriptions) }
    // setAgeVisible and reloadMe also store the returned profile in user, so the screen updates
    // from the server's answer. The other entries only hand back their results.
    val extraApi = remember {
        ExtraApi(
            uploadEventImage = { id, image -> authedApi(apiUrl, token).uploadEventImage(id, image) },
            deleteEventImage = { id -> authedApi(apiUrl, token).deleteEventImage(id) },
            loadPushRegions = { authedApi(apiUrl, token).pushRegions() },
            savePushRegions = { regions -> authedApi(apiUrl, token).savePushRegions(regions) },
            loadEventFilters = { authedApi(apiUrl, token).eventFilters() },
            saveEventFilters = { prefs -> authedApi(apiUrl, token).saveEventFilters(prefs) },
            confirmAttendance = { eventId, userId -> authedApi(apiUrl, token).confirmAttendance(eventId, userId) },
            loadMutedUsers = { authedApi(apiUrl, token).mutedUsers() },
            muteUser = { id -> authedApi(apiUrl, token).muteUser(id, "") },
            unmuteUser = { id -> authedApi(apiUrl, token).unmuteUser(id) },
            searchMembers = { search -> authedApi(apiUrl, token).searchMembers(search) },
            inviteMembers = { eventId, ids -> authedApi(apiUrl, token).inviteMembers(eventId, ids) },
            setAgeVisible = { visible -> authedApi(apiUrl, token).setAgeVisible(visible).also { user.value = it } },
            reloadMe = { authedApi(apiUrl, token).me().also { user.value = it } },
        )
    }
    // Categories are server data; the cached copy serves until a fresh one arrives.
    LaunchedEffect(apiUrl.value) {
        // Uses a client without a token, so categories can load before login. On failure the
        // cached copy and the store stay as they were. Because the effect is keyed on
        // apiUrl.value, switching servers fetches the list again.
        runCatching { ApiClient(apiUrl.value).eventCategoriesRaw() }.onSuccess { raw ->
            store.saveEventCategories(raw)
            categories.value = parseEventCategories(raw)
        }
    }
    // Keyed on Unit, so it starts once when the root enters composition and is cancelled only when
    // the root leaves. Pending logouts are handled before the refresh loop is started.
    LaunchedEffect(Unit) {
        sendPendingLogouts(store)
        AutoRefreshLoop(loading, scope, token, store, apiUrl, user, language, events, message, latestVersion).run()
    }
    val doRefresh = { refresh(scope, token, loading, store, apiUrl, user, language, events, message, latestVersion) }
    val signOut = { signOutLocally(store, scope, token, apiUrl, user, events, requestedEvent, selected) }
    CompositionLocalProvider(
        LocalEventCategories provides categories.value,
        LocalExtraApi provides extraApi,
    ) {
        val colors = OmazingTheme.colors
        // The background runs top to bottom from surface to bg to accentQuiet, and
        // safeDrawingPadding keeps the screens clear of system bars and cutouts.
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(colors.surface, colors.bg, colors.accentQuiet)))
                .safeDrawingPadding(),
        ) {
            // Copied into a local val because a state property cannot be smart-cast. The when
            // below depends on this to treat currentUser as non-null after the second branch.
            val currentUser = user.value
            when {
                token.value.isNotBlank() && currentUser == null -> {
                    // Refreshes once when this branch appears or the token changes. The loading
                    // check stops this effect, and the retry button, from starting a second
                    // refresh while one is running.
                    LaunchedEffect(token.value) { if (!loading.value) doRefresh() }
                    OfflineScreen(language = language.value, loading = loading.value, onRetry = { if (!loading.value) doRefresh() }, onLogout = signOut)
                }
                // A token with no profile was already caught above, so this branch is reached only
                // with a blank token. The null test is what lets the later branches use
                // currentUser without a null check.
                token.value.isBlank() || currentUser == null -> AuthScreen(
                    apiUrl = apiUrl.value,
                    language = language.value,
                    message = message.value,
                    loading = loading.value,
                    rememberedLogin = store.rememberedLogin(),
                    rememberLoginEnabled = store.rememberLoginEnabled(),
                    onLanguageChange = { code ->
                        language.value = sanitizeLanguage(code)
                        store.saveLanguage(language.value)
                    },
                    onLogin = { email, password, rememberLogin ->
                        loading.value = true
                        scope.launch { loginAndLoad(email, password, store, rememberLogin, apiUrl, token, events, user, language, message, loading) }
                    },
                    onRegister = { email, password, name, city, profileType, birthDate, acceptedTerms ->
                        loading.value = true
                        scope.launch {
                            // Runs in the root's coroutine scope, so the auth screen leaving
                            // composition does not cancel the registration. loading was set before
                            // the launch, so the busy state shows at once.
                            registerAndLoad(email, password, name, city, profileType, birthDate, acceptedTerms, store, apiUrl, language, token, events, user, selected, message, loading)
                        }
                    },
                )
                // Reached only with a token and a profile whose birth date is not set.
                // BirthDateSaver gets the Box's scope and the holders it writes, and its invoke
                // serves as the submit handler.
                !currentUser.birthDateSet -> AgeGateScreen(
                    language = language.value,
                    onSubmit = BirthDateSaver(this, apiUrl, token, events, message, user)::invoke,
                    onLogout = signOut,
                )
                else -> MainSurface(
                    store = store,
                    scope = scope,
                    subscriptions = subscriptions,
                    apiUrl = apiUrl,
                    token = token,
                    user = user,
                    events = events,
                    message = message,
                    language = language,
                    requestedEvent = requestedEvent,
                    selected = selected,
                    latestVersion = latestVersion.value,
                    onLogout = signOut,
                    onLanguageChange = { next ->
                        // Applied and saved here at once; the server copy follows.
                        val code = sanitizeLanguage(next)
                        language.value = code
                        store.saveLanguage(code)
                        scope.launch { LanguageSaver(code, apiUrl, token, user, message)() }
                    },
                    // The profile form names the member first; the language stays the current one.
                    // ProfileUpdater hands its arguments on in updateProfile's order.
                    onSaveProfile = { _, name, city, profileType, bio, avatarUrl ->
                        ProfileUpdater(store, apiUrl, token, user, language)(name, city, profileType, bio, avatarUrl, language.value)
                    },
                    onRefresh = doRefresh,
                    onOpenUpdate = { openUpdate(context, it) },
                    onShowLocalNotifications = { feed, showLocal -> showFreshLocalNotifications(context, store, feed, showLocal) },
                )
            }
        }
    }
}
