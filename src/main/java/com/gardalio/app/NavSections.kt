/*
 * Lists the bottom bar's sections and gives each section a label in the member's language.
 */
package com.gardalio.app

/** The six sections of the bottom bar, in bar order. People is reached from Discover. */
internal val NavSections = listOf(Section.Home, Section.Discover, Section.Map, Section.Events, Section.Messages, Section.Profile)

/**
 * Home's label comes from the string table through t, and the others are given inline through tx;
 * People has a label although it is not in NavSections.
 */
fun sectionLabel(section: Section, language: String): String = when (section) {
    Section.Home -> t(language, "nav_home")
    Section.Discover -> tx(language, "Entdecken", "Discover", "Εξερεύνηση", "Обзор", "发现")
    Section.Map -> tx(language, "Karte", "Map", "Χάρτης", "Карта", "地图")
    Section.Events -> tx(language, "Treffen", "Meetups", "Συναντήσεις", "Встречи", "聚会")
    Section.Messages -> tx(language, "Nachrichten", "Messages", "Μηνύματα", "Сообщения", "消息")
    Section.Profile -> tx(language, "Profil", "Profile", "Προφίλ", "Профиль", "个人资料")
    Section.People -> tx(language, "Menschen", "People", "Άνθρωποι", "Люди", "成员")
}
