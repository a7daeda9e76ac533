/*
 * Renders a collapsible block of secondary event facts: start date and time, participants against
 * the limit, visibility and audience, plus optional age, participant notes, invite count, invite
 * code and map coordinates. Each line pairs a caption in the chosen language with a value from the
 * event. The user profile only decides whether participant notes appear. Optional lines are
 * skipped when their value is zero, blank or missing.
 */
package com.gardalio.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import java.util.Locale

@Composable
internal fun MoreDetailsSection(language: String, event: CyprusEvent, user: UserProfile) {
  val colors = OmazingTheme.colors
  Collapsible(tx(language, "Weitere Details", "More details", "Λεπτομέρειες", "Детали", "更多详情")) {
    val (dateText, timeText) = eventDateTimeLabels(event.startsAt, language)
    Text("${tx(language, "Beginn", "Starts", "Έναρξη", "Начало", "开始")}: $dateText, $timeText", color = colors.textMuted)
    Text(
      "${tx(language, "Teilnehmer", "Participants", "Συμμετέχοντες", "Участники", "参与者")}: ${event.participants}/${event.maxParticipants}",
      color = colors.textMuted,
    )
    Text(
      "${tx(language, "Sichtbarkeit", "Visibility", "Ορατότητα", "Видимость", "可见性")}: ${visibilityLabel(event.visibility, language)}",
      color = colors.textMuted,
    )
    Text(
      "${tx(language, "Zielgruppe", "Audience", "Κοινό", "Аудитория", "对象")}: ${genderRestrictionLabel(event.genderRestriction, language)}",
      color = colors.textMuted,
    )
    // A zero or negative recommendation counts as none, so the age line is omitted.
    if (event.ageRecommendation > 0) {
      Text(
        "${tx(language, "Alter", "Age", "Ηλικία", "Возраст", "年龄")}: ${ageRecommendationLabel(event, language)}",
        color = colors.textMuted,
      )
    }
    // Notes appear only to someone who has joined, the event's creator, or an admin or moderator,
    // and never when they are blank.
    if (event.participantDetails.isNotBlank() && (
        event.userStatus == "joined" || event.creatorId == user.id || user.role in listOf("admin", "moderator")
      )
    ) {
      Text(
        "${tx(language, "Teilnehmerinfo", "Participant info", "Πληροφορίες", "Инфо участникам", "参与者信息")}: ${event.participantDetails}",
        color = colors.text,
        fontSize = 12.sp,
      )
    }
    if (event.inviteCount > 0) {
      Text(
        "${tx(language, "Einladungen", "Invitations", "Προσκλήσεις", "Приглашения", "邀请")}: ${event.inviteCount}",
        color = colors.textMuted,
      )
    }
    if (event.inviteCode.isNotBlank()) {
      Text(
        "${tx(language, "Einladungscode", "Invite code", "Κωδικός πρόσκλησης", "Код приглашения", "邀请码")}: ${event.inviteCode}",
        color = colors.textFaint,
        fontSize = 12.sp,
      )
    }
    if (event.latitude != null && event.longitude != null) {
      // Locale.ROOT keeps a dot as the decimal separator on every device, so 34.70512 and 33.02
      // print as "34.7051, 33.0200".
      val coords = "%.4f, %.4f".format(Locale.ROOT, event.latitude, event.longitude)
      Text(
        "${tx(language, "Ort ist auf der Karte eingetragen", "Location is on the map", "Η τοποθεσία είναι στον χάρτη", "Место отмечено на карте", "地点已标在地图上")} ($coords)",
        color = colors.textFaint,
        fontSize = 12.sp,
      )
    }
  }
}
