/*
 * Derives update flags from version data, and installs from Play never report an available or
 * required update.
 */
package com.gardalio.app

data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val minimumSupportedCode: Int,
    val requiredByServer: Boolean,
    val apkUrl: String,
    val releaseNotes: List<String>,
) {
    // 67 is the version code of this build.
    val updateAvailable: Boolean
        get() = !InstallChannel.fromPlay && versionCode > 67
    /**
     * For example, a minimumSupportedCode of 70 marks this build as unsupported. Unlike the other
     * two flags, this one ignores the install channel.
     */
    val currentUnsupported: Boolean
        get() = 67 < minimumSupportedCode
    val required: Boolean
        get() = requiredByServer && !InstallChannel.fromPlay
}
