/*
 * Emits one navigation bar item for each entry in NavSections inside the given row scope, each
 * with a section icon and a localized label. Tapping an item clears the open tile detail and then
 * calls onSelect with that section. The selected colours switch to Brand.OnGlass in dark theme and
 * use the accent colour otherwise.
 */
package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MainSurfaceNavBarItems(private val selected: Section, private val onSelect: (Section) -> Unit, private val detail: MutableState<TileDetail?>, private val language: String) {

    @Composable
    operator fun invoke(navigationBarScope: RowScope) {

        with(navigationBarScope) {
            NavSections.forEach { sec ->
                // Discover stays highlighted while People is open.
                val isSel = selected == sec || (sec == Section.Discover && selected == Section.People)
                // The detail is cleared before onSelect runs, so tapping the section that is
                // already selected still resets it to null.
                NavigationBarItem(selected = (isSel), onClick = {
                    detail.value = null
                    onSelect(sec)
                }, icon = {
                    MainSurfaceNavIcon(sec)()
                }, label = {
                    MainSurfaceNavLabel(sec, language)()
                }, colors = (NavigationBarItemDefaults.colors(selectedIconColor = (if (OmazingTheme.colors.isDark) Brand.OnGlass else OmazingTheme.colors.accent), selectedTextColor = (if (OmazingTheme.colors.isDark) Brand.OnGlass else OmazingTheme.colors.accent), indicatorColor = (OmazingTheme.colors.accentQuiet), unselectedIconColor = (OmazingTheme.colors.textFaint), unselectedTextColor = (OmazingTheme.colors.textFaint))) ) 
            }
        }

    }
}
