/*
 * Draws the discover header inside a column: a title, a search field, a sideways-scrolling row of
 * city pills, and then a match count. It holds no state of its own. Typing and tapping write
 * straight into the caller's query and cityFilter, and this code does no filtering of
 * discoverMembers itself.
 */
package com.gardalio.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ChatScreenDiscoverContent(
    language: String,
    discoverMembers: List<MemberProfile>,
    query: MutableState<String>,
    cities: List<String>,
    cityFilter: MutableState<String>,
) {
    Text(tx(language, "Neue Menschen", "New people", "Νέα άτομα", "Новые люди", "新人"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    GlassTextField(tx(language, "Suche", "Search", "Αναζήτηση", "Поиск", "搜索"), query.value) { query.value = it }
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        cities.forEach { city ->
            val label = if (city == "Alle") tx(language, "Alle Städte", "All cities", "Όλες", "Все города", "全部城市") else city
            FilterPill(label, cityFilter.value == city) { cityFilter.value = city }
        }
    }
    // Counts whatever list is passed in, so an empty list shows 0.
    Text("${discoverMembers.size} ${tx(language, "Treffer", "matches", "αποτελέσματα", "найдено", "个匹配")}", color = OmazingTheme.colors.textMuted, fontSize = 12.sp)
}
