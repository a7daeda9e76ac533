/*
 * Turns a language code into one of five fixed translations. sanitizeLanguage normalises the code
 * and falls back to "de". tx uses it to pick one of five positional arguments. t looks a key up in
 * the Texts table and hands that entry's five texts to tx in the same order, returning the key
 * itself when the table has no entry.
 */
package com.gardalio.app

/** The languages the app speaks; anything else falls back to German. */
internal val AppLanguages = listOf(
    AppLanguage("de", "German", "Deutsch"),
    AppLanguage("en", "English", "English"),
    AppLanguage("el", "Greek", "Ελληνικά"),
    AppLanguage("ru", "Russian", "Русский"),
    AppLanguage("zh", "Chinese", "中文"),
)

/**
 * The code is trimmed and lowercased before it is compared, so " EN " becomes "en". Only exact
 * codes match: "en-US" or "fr" is not in AppLanguages and gives "de".
 */
fun sanitizeLanguage(language: String): String {
    val code = language.trim().lowercase()
    return if (AppLanguages.any { it.code == code }) code else "de"
}

/** Picks the text for the language: German, English, Greek, Russian, Chinese. */
fun tx(language: String, de: String, en: String, gr: String, ru: String, zh: String): String =
    when (sanitizeLanguage(language)) {
        "en" -> en
        "el" -> gr
        "ru" -> ru
        "zh" -> zh
        else -> de
    }

// Texts the screens look up by key; an unknown key shows itself.
private val Texts = mapOf(
    "already_account" to listOf("Schon ein Konto? Anmelden", "Already have an account? Log in", "Έχετε ήδη λογαριασμό; Σύνδεση", "Уже есть аккаунт? Войти", "已有账号？登录"),
    "app_version" to listOf("App-Version", "App version", "Έκδοση εφαρμογής", "Версия приложения", "应用版本"),
    "city" to listOf("Stadt", "City", "Πόλη", "Город", "城市"),
    "create_meeting" to listOf("Treffen erstellen", "Create meetup", "Δημιουργία συνάντησης", "Создать встречу", "创建聚会"),
    "current" to listOf("Aktuell", "Current", "Τρέχουσα", "Текущая", "当前"),
    "data_rights" to listOf("Datenrechte", "Data rights", "Δικαιώματα δεδομένων", "Права на данные", "数据权利"),
    "device" to listOf("Gerät", "Device", "Συσκευή", "Устройство", "设备"),
    "download_update" to listOf("Update herunterladen", "Download update", "Λήψη ενημέρωσης", "Скачать обновление", "下载更新"),
    "email" to listOf("E-Mail", "Email", "Email", "Эл. почта", "邮箱"),
    "installed" to listOf("Installiert", "Installed", "Εγκατεστημένη", "Установлена", "已安装"),
    "location_visible" to listOf("Standort sichtbar", "Location visible", "Ορατή τοποθεσία", "Местоположение видно", "位置可见"),
    "login" to listOf("Anmelden", "Log in", "Σύνδεση", "Войти", "登录"),
    "logout" to listOf("Abmelden", "Log out", "Αποσύνδεση", "Выйти", "退出登录"),
    "name" to listOf("Name", "Name", "Όνομα", "Имя", "姓名"),
    "nav_home" to listOf("Start", "Home", "Αρχική", "Главная", "首页"),
    "notifications_body" to listOf("Wähle, worüber wir dich informieren.", "Choose what we tell you about.", "Επιλέξτε για τι θα ενημερώνεστε.", "Выберите, о чём вас уведомлять.", "选择你想接收的通知。"),
    "privacy_body" to listOf("Lege fest, wer dein Profil und deinen Standort sieht.", "Decide who sees your profile and location.", "Ορίστε ποιος βλέπει το προφίλ και την τοποθεσία σας.", "Решите, кто видит ваш профиль и местоположение.", "决定谁能看到你的资料和位置。"),
    "privacy_save" to listOf("Datenschutz speichern", "Save privacy", "Αποθήκευση απορρήτου", "Сохранить настройки", "保存隐私设置"),
    "privacy_title" to listOf("Datenschutz", "Privacy", "Απόρρητο", "Конфиденциальность", "隐私"),
    "profile_visible_for" to listOf("Profil sichtbar für", "Profile visible to", "Προφίλ ορατό σε", "Профиль виден", "资料可见范围"),
    "refresh" to listOf("Aktualisieren", "Refresh", "Ανανέωση", "Обновить", "刷新"),
    "register" to listOf("Registrieren", "Sign up", "Εγγραφή", "Регистрация", "注册"),
    "save" to listOf("Speichern", "Save", "Αποθήκευση", "Сохранить", "保存"),
    "want_register" to listOf("Neu hier? Registrieren", "New here? Sign up", "Νέος εδώ; Εγγραφή", "Впервые здесь? Регистрация", "新用户？注册"),
)

/**
 * Indices 0 to 4 are read by position, so every list in Texts must hold at least five texts in the
 * order German, English, Greek, Russian, Chinese. A shorter list would throw here. Example:
 * t("EN", "save") gives "Save", while t("en", "missing_key") gives "missing_key" whatever the
 * language.
 */
fun t(language: String, key: String): String =
    Texts[key]?.let { tx(language, it[0], it[1], it[2], it[3], it[4]) } ?: key
