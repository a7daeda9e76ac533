package com.gardalio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.EventImageReportCancelText(language: String) {
    // Same text as EventImageRemoveCancelText, so both read as Cancel.
    Text(tx(language, "Abbrechen", "Cancel", "Άκυρο", "Отмена", "取消"))
}
