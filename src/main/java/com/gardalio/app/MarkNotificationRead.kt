/*
 * Marks one notification, chosen by notificationId, as read through the authedApi client.
 */
package com.gardalio.app

import androidx.compose.runtime.MutableState

suspend fun markNotificationRead(apiUrl: MutableState<String>, token: MutableState<String>, notificationId: String) = authedApi(apiUrl, token).markNotificationRead(notificationId)
