package com.gardalio.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    @Test fun languagesFallBackToGermanAndTxPicksByLanguage() {
        assertEquals("el", sanitizeLanguage(" EL "))
        assertEquals("de", sanitizeLanguage("fr"))
        assertEquals("Hello", tx("en", "Hallo", "Hello", "Γεια", "Привет", "你好"))
        assertEquals("你好", tx("zh", "Hallo", "Hello", "Γεια", "Привет", "你好"))
        assertEquals("Hallo", tx("xx", "Hallo", "Hello", "Γεια", "Привет", "你好"))
        assertEquals("Log out", t("en", "logout"))
        assertEquals("no_such_key", t("en", "no_such_key"))
    }

    @Test fun apiErrorTextShowsTheServerWordsOrTheConnectionProblem() {
        assertEquals("Wrong password.", apiErrorText("en", ApiException(401, "Wrong password.")))
        assertEquals("No connection to the server.", apiErrorText("en", IOException("refused")))
        assertEquals("Join failed: Event full", prefixedApiError("en", "Join failed", ApiException(409, "Event full")))
    }

    @Test fun sessionStoreNormalisesTheApiUrlAndRemembersTheLogin() {
        val store = SessionStore(ApplicationProvider.getApplicationContext())
        store.saveApiUrl("http://127.0.0.1:9000/ ")
        assertEquals("http://127.0.0.1:9000", store.apiUrl())
        store.saveApiUrl("http://10.0.2.2:8787")
        assertEquals("https://www.club-app.example/api", store.apiUrl())
        store.saveRememberedLogin(" ann@example.org ", true)
        assertEquals("ann@example.org", store.rememberedLogin())
        store.saveRememberedLogin("ann@example.org", false)
        assertEquals("", store.rememberedLogin())
        store.save("tok-1", "http://127.0.0.1:9000")
        assertTrue(!store.clearTokenIf("tok-2"))
        assertTrue(store.clearTokenIf("tok-1"))
        assertEquals("", store.token())
    }
}
