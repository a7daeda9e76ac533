/*
 * Shows a small, faint hint about dragging the member profile, with the text picked by the
 * language code.
 */
package com.gardalio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class MemberProfileDragHint(private val language: String) {
    @Composable
    fun LazyItemScope.invoke() {
        Text(
            tx(
                language,
                "Du kannst dieses Profil nach unten wegschieben oder nach oben ziehen, wenn du mehr Kontext sehen willst.",
                "Drag this profile down to dismiss it or up for more context.",
                "Σύρε προς τα κάτω για κλείσιμο ή προς τα πάνω για περισσότερα.",
                "Потяните вниз, чтобы закрыть, или вверх для деталей.",
                "向下拖动关闭，向上拖动查看更多。"
            ),
            color = OmazingTheme.colors.textFaint,
            fontSize = 12.sp
        )
    }
}
