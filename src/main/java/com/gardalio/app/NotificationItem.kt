/*
 * Holds one notification's text, target entity, acting user and creation and read times, all as
 * strings.
 */
package com.gardalio.app

internal data class NotificationItem(
  val id: String,
  val type: String,
  val title: String,
  val body: String,
  val entityType: String,
  val entityId: String,
  val actorUserId: String,
  val actorName: String,
  val actorAvatarUrl: String,
  val createdAt: String,
  val readAt: String
)
