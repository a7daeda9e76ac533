/*
 * Holds member search filters; every field has a default (empty, false or null), so MemberSearch()
 * can be built with no arguments.
 */
package com.gardalio.app

internal data class MemberSearch(
    val query: String = "",
    val city: String = "",
    val profileType: String = "",
    val favoritesOnly: Boolean = false,
    val ageMin: Int? = null,
    val ageMax: Int? = null,
    val forEvent: String = ""
)
