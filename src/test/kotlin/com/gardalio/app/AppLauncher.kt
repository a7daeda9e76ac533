package com.gardalio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import com.gardalio.apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here (README): against the stand-in server started
 * in-process, or the server at -Dapi.url. Prints the texts on screen and saves a screenshot where
 * the machine's graphics allow. Not part of the test run (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTestBase() {
    @Test fun start() {
        val url = System.getProperty("api.url").orEmpty()
        if (url.isNotBlank()) store.saveApiUrl(url)
        println("GardaLio against ${store.apiUrl()}")
        launch()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("GardaLio").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap(::texts)
            texts(root).forEach { println("  | $it") }
        }
        runCatching {
            val view = activity!!.get().window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/app-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/app-screen.png")
        }.onFailure { println("No screenshot on this machine: $it") }
    }
}
