/*
 * Reads which package installed this app and stores whether it was the Play Store; fromPlay stays
 * false until detect runs.
 */
package com.gardalio.app

import android.content.Context
import android.os.Build

// Whether the app was installed from Google Play.
object InstallChannel {
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.gardalio.app"

    @Volatile
    var fromPlay: Boolean = false
        private set

    fun detect(context: Context) {
        // Any failure, such as the package not being found, leaves fromPlay false.
        fromPlay = runCatching {
            val packageManager = context.packageManager
            // Android R and later report the installer through getInstallSourceInfo, while older
            // versions use the deprecated call.
            val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(context.packageName)
            }
            installer == "com.android.vending"
        }.getOrDefault(false)
    }
}
