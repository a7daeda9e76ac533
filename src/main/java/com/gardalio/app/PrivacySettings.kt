/*
 * Holds a user's consent flags and visibility choices; by default every consent is false and
 * member search is allowed.
 */
package com.gardalio.app

data class PrivacySettings(
    val privacyPolicyAccepted: Boolean = false,
    val termsAccepted: Boolean = false,
    val analyticsConsent: Boolean = false,
    val marketingConsent: Boolean = false,
    val profileVisibility: String = "members",
    val locationVisibility: String = "city",
    val allowMemberSearch: Boolean = true
)
