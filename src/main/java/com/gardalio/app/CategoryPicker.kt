package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Category first, then an activity of that category, from the server's list the root provides. A
 * new category clears the activity, so the pair always belongs together.
 */
@Composable
internal fun CategoryPicker(language: String, category: String, activity: String, onChange: (String, String) -> Unit) {
    val options = LocalEventCategories.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tx(language, "Kategorie", "Category", "Κατηγορία", "Категория", "类别"), color = OmazingTheme.colors.textMuted)
        ChoiceRow(options.map { it.key to optionLabel(it.key, it.labels, language) }, category) { picked ->
            if (picked != category) onChange(picked, "")
        }
        val activities = options.firstOrNull { it.key == category }?.activities.orEmpty()
        if (activities.isNotEmpty()) {
            Text(tx(language, "Aktivität", "Activity", "Δραστηριότητα", "Активность", "活动"), color = OmazingTheme.colors.textMuted)
            ChoiceRow(activities.map { it.key to optionLabel(it.key, it.labels, language) }, activity) { onChange(category, it) }
        }
    }
}
