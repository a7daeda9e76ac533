/*
 * Drives sign-in end to end through the launched activity. A member is registered first, and a
 * wrong password must show the error text. The corrected password reaches the home screen, logging
 * out returns to the form, and a relaunch shows the e-mail kept from the remember toggle.
 */
package com.gardalio.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in and out through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest : AppTestBase() {
    @Test fun logInWithAWrongPasswordThenRightAndLogOut() {
        account("ann@example.org", "Ann")
        launch()
        waitFor("Forgot your password?")
        field("Email").performTextInput("ann@example.org")
        field("Password").performTextInput("wrong-pass")
        // The toggle is found by its sibling label, and the relaunch check at the end relies on it
        // being switched on here.
        rule.onNode(isToggleable() and hasAnySibling(hasText("Remember e-mail"))).performClick()
        // The text matches at least two nodes, and the second is clicked to submit the form.
        rule.onAllNodesWithText("Log in")[1].performClick()
        waitFor("Wrong e-mail address or password.", substring = true)
        field("Password").performTextReplacement("secret123")
        rule.onAllNodesWithText("Log in")[1].performClick()
        waitFor("What's on in Limassol?")
        click("Profile")
        scrollTo("Log out")
        click("Log out")
        waitFor("Forgot your password?")
        // The remembered e-mail fills the form on the next start.
        relaunch()
        waitFor("ann@example.org")
    }
}
