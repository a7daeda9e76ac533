/*
 * Renders a form for creating a community group inside a column and hands the submission to a
 * coroutine. Every input is a MutableState owned by the caller, so text fields, the visibility
 * choice and the button read and write state the caller also observes. Pressing the button sets
 * saving to true and launches createGroup on the given scope with the callback and all state
 * holders. While saving stays true, the button is disabled and shows a spinner instead of its
 * label.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds only references and never copies values, so each edit lands in the caller's state, and the
 * caller sees any change to groups, status or saving.
 */
private class CommunityGroupForm(
    private val language: String,
    private val scope: CoroutineScope,
    private val onCreateGroup: suspend (
        title: String,
        description: String,
        city: String,
        visibility: String,
        category: String
    ) -> CommunityGroup,
    private val profile: UserProfile?,
    private val groups: MutableState<List<CommunityGroup>>,
    private val status: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val city: MutableState<String>,
    private val category: MutableState<String>,
    private val visibility: MutableState<String>,
    private val saving: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            tx(
                language,
                "Gruppe erstellen",
                "Create group",
                "Δημιουργία ομάδας",
                "Создать группу",
                "创建群组"
            ),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            tx(
                language,
                "Gruppen bekommen automatisch einen Gruppenchat und können öffentlich oder geschlossen sein.",
                "Groups automatically receive a group chat and can be public or closed.",
                "Οι ομάδες παίρνουν αυτόματα group chat και μπορούν να είναι δημόσιες ή κλειστές.",
                "Группы автоматически получают чат и могут быть публичными или закрытыми.",
                "群组会自动获得群聊，可公开或封闭。"
            ),
            color = OmazingTheme.colors.textMuted
        )
        // Each field writes its raw input straight back into its state holder, with no trimming or
        // validation at this level.
        GlassTextField(
            tx(language, "Titel", "Title", "Τίτλος", "Название", "标题"),
            title.value,
            { title.value = it }
        )
        Spacer(Modifier.height(8.dp))
        GlassTextField(
            tx(language, "Beschreibung", "Description", "Περιγραφή", "Описание", "描述"),
            description.value,
            { description.value = it }
        )
        Spacer(Modifier.height(8.dp))
        // The two boxes have equal weight, so city and category split the row width evenly; top
        // alignment keeps their labels level if one field grows taller.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f)) {
                GlassTextField(
                    t(language, "city"),
                    city.value,
                    { city.value = it }
                )
            }
            Box(Modifier.weight(1f)) {
                GlassTextField(
                    tx(language, "Kategorie", "Category", "Κατηγορία", "Категория", "分类"),
                    category.value,
                    { category.value = it }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // The first value of each pair is what gets stored in visibility, for example "closed".
        // The localized label is only shown, so changing the language never changes the stored
        // choice.
        val visibilityOptions = listOf(
            "public" to visibilityLabel("public", language),
            "closed" to visibilityLabel("closed", language)
        )
        ChoiceRow(visibilityOptions, visibility.value, { visibility.value = it })
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = {
                saving.value = true
                scope.launch {
                    // Receives the state holders rather than their current values, so it reads the
                    // fields at run time and can write groups, status and saving itself.
                    createGroup(
                        onCreateGroup = onCreateGroup,
                        language = language,
                        title = title,
                        description = description,
                        city = city,
                        profile = profile,
                        category = category,
                        visibility = visibility,
                        groups = groups,
                        status = status,
                        saving = saving
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving.value,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = OmazingTheme.colors.accent,
                contentColor = OmazingTheme.colors.onAccent
            )
        ) {
            // Replaces the label with an 18 dp spinner for as long as saving is true.
            if (saving.value) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(tx(language, "Gruppe erstellen", "Create group", "Δημιουργία ομάδας", "Создать группу", "创建群组"))
            }
        }
    }
}
