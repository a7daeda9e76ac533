/*
 * Holds notification preferences per channel and category; every option defaults to on except
 * weekly digest, product updates and marketing.
 */
package com.gardalio.app

internal data class NotificationSettings(
  val pushEnabled: Boolean = true,
  val emailEnabled: Boolean = true,
  val eventReminders: Boolean = true,
  val eventUpdates: Boolean = true,
  val invitations: Boolean = true,
  val directMessages: Boolean = true,
  val groupMessages: Boolean = true,
  val weeklyDigest: Boolean = false,
  val productUpdates: Boolean = false,
  val marketing: Boolean = false
)
