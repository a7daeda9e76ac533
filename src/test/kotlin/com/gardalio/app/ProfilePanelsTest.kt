package com.gardalio.app

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.gardalio.apiserver.ApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfilePanelsTest {
    private val rule = createComposeRule()

    // The app's manifest declares no bare ComponentActivity: it is registered before the rule starts one.
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val context = ApplicationProvider.getApplicationContext<Context>()
                shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(rule)

    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    @Test fun passwordChangeNeedsTheCurrentOneAndANewOne() {
        val sent = mutableListOf<Pair<String, String>>()
        rule.setContent {
            Column { ChangePasswordPanel("en") { current, new -> sent += current to new; throw ApiException(403, "The current password is wrong.") } }
        }
        button("Change password").assertIsNotEnabled()
        rule.onNodeWithText("Current password").performTextInput("old-secret")
        rule.onNodeWithText("New password").performTextReplacement("new-secret-2")
        button("Change password").assertIsEnabled().performClick()
        rule.onNodeWithText("The current password is wrong.").assertExists()
        assertEquals(listOf("old-secret" to "new-secret-2"), sent)
    }

    @Test fun deletingTheAccountNeedsThePassword() {
        val sent = mutableListOf<String>()
        rule.setContent {
            Column { DeleteAccountPanel("en") { sent += it; throw ApiException(403, "The password is wrong.") } }
        }
        button("Delete account for good").assertIsNotEnabled()
        rule.onNodeWithText("Password").performTextInput("guess")
        button("Delete account for good").assertIsEnabled().performClick()
        rule.onNodeWithText("The password is wrong.").assertExists()
        button("Delete account for good").assertIsEnabled()
        assertEquals(listOf("guess"), sent)
    }

    @Test fun withoutThePlayStoreNothingCanBeBoughtAndThePanelSaysSo() {
        val server = ApiServer(port = 0).start()
        // Off the main looper, which the test turns only while it waits.
        val scope = CoroutineScope(Dispatchers.Default)
        try {
            val token = runBlocking { ApiClient(server.url).register("ann@gardalio.test", "password-1", "Ann", "Limassol", "expat", "en", "", true).first }
            val controller = SubscriptionController(PlayBilling(ApplicationProvider.getApplicationContext()), { ApiClient(server.url, token) }, scope, {})
            rule.setContent { SubscriptionPanel(controller, "en") }
            rule.waitUntil(20_000) { controller.loaded }
            assertFalse(controller.canBuy)
            rule.onNodeWithText(storeUnavailableText("en")).assertExists()
            rule.onAllNodes(hasText("Subscribe") and hasClickAction()).assertCountEquals(2).assertAll(isNotEnabled())
            controller.buy(null, controller.plans.first { it.googleAvailable })
            assertEquals(storeUnavailableText("en"), controller.message)
        } finally {
            scope.cancel()
            server.stop()
        }
    }
}
