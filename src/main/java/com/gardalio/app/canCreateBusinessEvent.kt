package com.gardalio.app

/** Business meetups are for business profiles, the business plan and the staff. */
internal fun canCreateBusinessEvent(user: UserProfile): Boolean =
    user.profileType == "business" || user.premiumTier == "business" || user.role in listOf("admin", "moderator")
