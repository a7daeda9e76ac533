package com.gardalio.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class NotificationPollWorker(
  appContext: Context,
  params: WorkerParameters
) : CoroutineWorker(appContext, params) {
  override suspend fun doWork(): Result {
    // A true result means the poll failed and should be retried.
    val failed = pollNotificationsInBackground(applicationContext)
    // retry() lets WorkManager rerun with backoff; success() waits for the next periodic run.
    return if (failed) Result.retry() else Result.success()
  }
}
