package com.example.payment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as its host: `mvn -B test -Dtest=AppStart` launches MainActivity as a device
 * does on a first run, prints the texts on the screen and saves it as target/app-start.png; then it fills in
 * the store setup and saves the dashboard that follows as target/app-dashboard.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            show(scenario, "app-start")
            listOf("Store name" to "Sharma Stores", "UPI ID" to "sharma@upi", "Phone" to "9876543210", "Address" to "MG Road")
                .forEach { (field, value) -> compose.onNodeWithText(field).performTextInput(value) }
            compose.onNodeWithText("Save").performClick()
            show(scenario, "app-dashboard")
        }
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        println("--- $name")
        screenTexts(compose).forEach(::println)
        scenario.onActivity { drawWindow(it).compress(Bitmap.CompressFormat.PNG, 100, File("target/$name.png").outputStream()) }
    }
}

fun screenTexts(compose: ComposeTestRule) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
    .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.map { it.text }

fun drawWindow(activity: Activity): Bitmap {
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
