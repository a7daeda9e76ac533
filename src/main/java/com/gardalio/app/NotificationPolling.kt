/*
 * Starts and stops one named background job that runs NotificationPollWorker every 15 minutes
 * while the device has a network connection; both functions use the same unique work name.
 */
package com.gardalio.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

private const val NOTIFICATION_POLL_WORK = "gardalio_notification_poll"

fun scheduleNotificationPolling(context: Context) {
  val request = PeriodicWorkRequestBuilder<NotificationPollWorker>(
    repeatInterval = 15,
    repeatIntervalTimeUnit = TimeUnit.MINUTES
  )
    .setConstraints(
      Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    )
    .build()

  // KEEP leaves an existing job with this name in place, so repeated calls don't restart its
  // schedule.
  WorkManager.getInstance(context).enqueueUniquePeriodicWork(
    NOTIFICATION_POLL_WORK,
    ExistingPeriodicWorkPolicy.KEEP,
    request
  )
}

fun cancelNotificationPolling(context: Context) {
  WorkManager.getInstance(context).cancelUniqueWork(NOTIFICATION_POLL_WORK)
}
