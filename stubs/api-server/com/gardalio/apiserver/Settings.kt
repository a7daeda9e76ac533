// Stand-in for the GardaLio app's own HTTP JSON API server (the real one cannot be had).
// Server-wide settings that tests and the launcher may change while the server runs.
package com.gardalio.apiserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One entry of GET /billing/plans. */
class BillingPlanSetting(
    var tier: String,
    var label: String,
    var audience: String = "private",
    var rank: Int = 0,
    var amountCents: Int = 0,
    var currency: String = "EUR",
    var googleProductId: String = "",
    var googleAvailable: Boolean = false,
)

/** One entry of GET /places. [popularity] drives sort=popular. */
class PlaceSetting(
    val id: String,
    val name: String,
    val city: String,
    val venueType: String = "place",
    val address: String = "",
    val imageUrl: String = "",
    val imageAttribution: String = "",
    val imageLicense: String = "",
    val dataLicense: String = "",
    val popularity: Int = 0,
)

/**
 * Mutable server settings. Plain fields are volatile and the lists are copy-on-write, so a test
 * may change them from any thread while requests are served.
 */
class ServerSettings {
    // GET /app/version
    @Volatile var versionCode: Int = 67
    @Volatile var versionName: String = "0.2.65"
    @Volatile var minimumSupportedCode: Int = 1
    @Volatile var updateRequired: Boolean = false
    @Volatile var apkUrl: String = "https://www.app.example/downloads/android/app-latest.apk"
    val releaseNotes: MutableList<String> = CopyOnWriteArrayList(listOf("Bug fixes and performance improvements."))

    /** GET /event-categories returns this text; it must be a JSON object. */
    @Volatile var eventCategoriesJson: String = DEFAULT_EVENT_CATEGORIES

    /** GET /places */
    val places: MutableList<PlaceSetting> = CopyOnWriteArrayList(DEFAULT_PLACES)

    /** GET /legal "support" */
    @Volatile var supportEmail: String = "support@gardalio.example"

    /** GET /billing/plans; a purchase's google product id is looked up here. */
    val billingPlans: MutableList<BillingPlanSetting> = CopyOnWriteArrayList(
        listOf(
            BillingPlanSetting("free", "Free", "private", 0, 0, "EUR", "", false),
            BillingPlanSetting("plus", "Plus", "private", 1, 499, "EUR", "gardalio_plus_monthly", true),
            BillingPlanSetting("business", "Business", "business", 2, 1999, "EUR", "gardalio_business_monthly", true),
        )
    )

    /**
     * Google Play purchase tokens the server accepts, mapped to their google product id. Empty by
     * default, so every purchase sync is refused and everybody stays on the free tier.
     */
    val googlePurchaseTokens: MutableMap<String, String> = ConcurrentHashMap()

    /** Regions offered by GET /me/push-regions ("available"). */
    val pushRegionsAvailable: MutableList<String> =
        CopyOnWriteArrayList(listOf("Nicosia", "Limassol", "Larnaca", "Paphos", "Famagusta"))

    /** Trust points a member gains with each check-in (capped at 100). */
    @Volatile var checkInTrustPoints: Int = 5

    companion object {
        val DEFAULT_EVENT_CATEGORIES = """
            {"categories": [
              {"key": "social", "labels": ["Treffen", "Social", "Κοινωνικό", "Встреча", "社交"],
               "activities": [
                 {"key": "coffee", "labels": ["Kaffee", "Coffee", "Καφές", "Кофе", "咖啡"]},
                 {"key": "dinner", "labels": ["Abendessen", "Dinner", "Δείπνο", "Ужин", "晚餐"]},
                 {"key": "drinks", "labels": ["Drinks", "Drinks", "Ποτά", "Напитки", "饮品"]}]},
              {"key": "sport", "labels": ["Sport", "Sports", "Αθλητισμός", "Спорт", "运动"],
               "activities": [
                 {"key": "hiking", "labels": ["Wandern", "Hiking", "Πεζοπορία", "Поход", "徒步"]},
                 {"key": "running", "labels": ["Laufen", "Running", "Τρέξιμο", "Бег", "跑步"]},
                 {"key": "swimming", "labels": ["Schwimmen", "Swimming", "Κολύμπι", "Плавание", "游泳"]}]},
              {"key": "culture", "labels": ["Kultur", "Culture", "Πολιτισμός", "Культура", "文化"],
               "activities": [
                 {"key": "museum", "labels": ["Museum", "Museum", "Μουσείο", "Музей", "博物馆"]},
                 {"key": "concert", "labels": ["Konzert", "Concert", "Συναυλία", "Концерт", "音乐会"]}]},
              {"key": "family", "labels": ["Familie", "Family", "Οικογένεια", "Семья", "家庭"],
               "activities": [
                 {"key": "playground", "labels": ["Spielplatz", "Playground", "Παιδική χαρά", "Детская площадка", "游乐场"]}]},
              {"key": "business", "labels": ["Business", "Business", "Επιχειρήσεις", "Бизнес", "商务"],
               "activities": [
                 {"key": "networking", "labels": ["Networking", "Networking", "Δικτύωση", "Нетворкинг", "社交活动"]}]}
            ]}
        """.trimIndent()

        val DEFAULT_PLACES = listOf(
            PlaceSetting("pl_molos", "Molos Promenade", "Limassol", "park", "Spyrou Araouzou, Limassol", popularity = 90),
            PlaceSetting("pl_marina", "Limassol Marina", "Limassol", "marina", "Limassol Marina, Limassol", popularity = 80),
            PlaceSetting("pl_castle", "Limassol Castle", "Limassol", "museum", "Irinis, Limassol", popularity = 60),
            PlaceSetting("pl_ledra", "Ledra Street", "Nicosia", "street", "Ledra Street, Nicosia", popularity = 85),
            PlaceSetting("pl_eleftheria", "Eleftheria Square", "Nicosia", "square", "Eleftheria Square, Nicosia", popularity = 70),
            PlaceSetting("pl_finikoudes", "Finikoudes Beach", "Larnaca", "beach", "Athinon Avenue, Larnaca", popularity = 88),
            PlaceSetting("pl_salt_lake", "Larnaca Salt Lake", "Larnaca", "nature", "Larnaca Salt Lake, Larnaca", popularity = 55),
            PlaceSetting("pl_harbour", "Paphos Harbour", "Paphos", "harbour", "Apostolou Pavlou Avenue, Paphos", popularity = 86),
            PlaceSetting("pl_tombs", "Tombs of the Kings", "Paphos", "museum", "Tombs of the Kings Road, Paphos", popularity = 65),
            PlaceSetting("pl_nissi", "Nissi Beach", "Famagusta", "beach", "Nissi Avenue, Ayia Napa", popularity = 92),
        )
    }
}
