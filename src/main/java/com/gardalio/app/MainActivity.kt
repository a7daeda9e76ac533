package com.gardalio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before any AppVersion is read: whether updates come from the store or from us.
        InstallChannel.detect(this)
        scheduleNotificationPolling(this)
        setContent { GardaLioApp() }
    }
}
