package com.gardalio.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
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
