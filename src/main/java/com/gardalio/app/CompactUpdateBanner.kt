/*
 * Draws a one-line notice of an available version next to a button. The button only passes
 * version.apkUrl to onOpenUpdate, so opening the download is left to the caller.
 */
package com.gardalio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One slim row above the sections: the new version and a button that opens its download. */
@Composable
fun CompactUpdateBanner(version: AppVersion, language: String, onOpenUpdate: (String) -> Unit) {
    // The quiet accent background and small vertical padding keep the strip to a single slim line
    // above the sections.
    Row(
        modifier = Modifier.fillMaxWidth().background(OmazingTheme.colors.accentQuiet).padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the width the button leaves. One line with an ellipsis keeps a
        // long version name from wrapping or pushing the button out of the row.
        Text(
            tx(language, "Version ${version.versionName} ist da", "Version ${version.versionName} is out", "Η έκδοση ${version.versionName} κυκλοφόρησε", "Вышла версия ${version.versionName}", "${version.versionName} 版本已发布"),
            modifier = Modifier.weight(1f),
            color = OmazingTheme.colors.text,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Button(onClick = { onOpenUpdate(version.apkUrl) }, shape = RoundedCornerShape(8.dp)) {
            with(CompactUpdateBannerLabel(language)) { Content() }
        }
    }
}
