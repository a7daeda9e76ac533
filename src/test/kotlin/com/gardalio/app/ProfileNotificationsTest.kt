/*
 * Tests when unread notifications become local Android notifications and how the background poll
 * worker reacts to an unreachable server. posted reads the titles of everything Robolectric's
 * shadow NotificationManager has received, so each check sees the total posted so far.
 * SessionStore keeps the ids of notifications already shown, and showFreshLocalNotifications both
 * reads and updates that set.
 */
package com.gardalio.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ProfileNotificationsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun item(id: String, readAt: String = "") = NotificationItem(id, "update", "Title $id", "Body", "", "", "", "", "", "", readAt)

    @Test fun onlyUnreadSignalsNotShownBeforeArePostedAndOnlyWithPushOn() {
        val store = SessionStore(context)
        store.rememberNotifiedNotificationIds(setOf("seen"))
        // Of these three items only "new" qualifies: "read" has a readAt and "seen" is already
        // remembered as shown.
        val feed = listOf(item("read", readAt = "2025-01-01T10:00:00Z"), item("seen"), item("new"))
        // With showLocal false nothing is posted and "new" is not remembered, since the next call
        // still posts it.
        showFreshLocalNotifications(context, store, feed, showLocal = false)
        assertEquals(emptyList<String>(), posted)
        showFreshLocalNotifications(context, store, feed, showLocal = true)
        assertEquals(listOf("Title new"), posted)
        // Shown once: the next poll with the same feed posts nothing more.
        showFreshLocalNotifications(context, store, feed, showLocal = true)
        assertEquals(1, posted.size)
        assertEquals(setOf("new", "seen"), store.notifiedNotificationIds())
    }

    @Test fun theBackgroundPollRetriesWhenTheServerCannotBeReached() {
        // The port comes from a socket that is closed at once, so nothing listens there and the
        // worker cannot connect; doWork is expected to answer retry.
        SessionStore(context).save("tok-1", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        val worker = TestListenableWorkerBuilder<NotificationPollWorker>(context).build()
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
    }
}
