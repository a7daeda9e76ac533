/*
 * Lists the app's navigation sections, each paired with a one-letter short code and a drawable
 * icon resource.
 */
package com.gardalio.app

enum class Section(val short: String, val iconRes: Int) {
  Home("S", R.drawable.ic_nav_home),
  Discover("E", R.drawable.ic_nav_discover),
  Map("K", R.drawable.ic_nav_map),
  Events("T", R.drawable.ic_nav_events),
  Messages("N", R.drawable.ic_nav_chat),
  Profile("P", R.drawable.ic_nav_profile),
  People("M", R.drawable.ic_nav_people)
}
