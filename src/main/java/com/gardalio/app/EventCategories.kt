package com.gardalio.app

import androidx.compose.runtime.staticCompositionLocalOf
import org.json.JSONArray
import org.json.JSONObject

/** The server's meetup categories, provided by the root. */
internal val LocalEventCategories = staticCompositionLocalOf { emptyList<EventCategoryOption>() }

// Labels come in tx order: German, English, Greek, Russian, Chinese.
private fun JSONArray?.labels(): List<String> =
    if (this == null) emptyList() else List(length()) { optString(it) }

/** Reads GET /event-categories; a blank or broken text gives no categories. */
internal fun parseEventCategories(raw: String): List<EventCategoryOption> {
    val array = runCatching { JSONObject(raw).optJSONArray("categories") }.getOrNull() ?: return emptyList()
    return List(array.length()) { index ->
        val item = array.getJSONObject(index)
        val activities = item.optJSONArray("activities") ?: JSONArray()
        EventCategoryOption(
            key = item.optString("key"),
            labels = item.optJSONArray("labels").labels(),
            activities = List(activities.length()) { a ->
                val activity = activities.getJSONObject(a)
                EventActivityOption(activity.optString("key"), activity.optJSONArray("labels").labels())
            },
        )
    }
}

internal fun optionLabel(key: String, labels: List<String>, language: String): String =
    if (labels.size < 5) key else tx(language, labels[0], labels[1], labels[2], labels[3], labels[4])

/** "Category · activity" in the member's language; unknown keys show as they are. */
internal fun eventCategoryLine(options: List<EventCategoryOption>, event: CyprusEvent, language: String): String {
    val category = options.firstOrNull { it.key == event.category }
    val categoryText = category?.let { optionLabel(it.key, it.labels, language) } ?: event.category
    val activity = category?.activities?.firstOrNull { it.key == event.activity }
    val activityText = activity?.let { optionLabel(it.key, it.labels, language) } ?: event.activity
    return listOf(categoryText, activityText).filter { it.isNotBlank() }.joinToString(" · ")
}
