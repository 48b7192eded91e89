package com.example.payment

import android.app.Application
import android.content.ComponentName
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.payment.data.DatabaseHelper
import com.example.payment.data.PreferencesHelper
import com.example.payment.data.models.StoreDetails
import com.example.payment.data.models.Transaction
import com.example.payment.services.PaymentNotificationService
import com.example.payment.services.postNotification
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun forgetEarlierTestsApplication() {
        // AndroidViewModelFactory keeps the first Application it is given, and each test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { started += it }

    @After
    fun closeActivities() = started.forEach { it.close() }

    private fun saveStore() =
        PreferencesHelper(app).saveStoreDetails(StoreDetails("Sharma Stores", "sharma@upi", "9876543210", "MG Road"))

    @Test
    fun setupIsSavedAndLaterStartsOpenTheDashboard() {
        launch()
        compose.onNodeWithText("Store name").performTextInput("Sharma Stores")
        compose.onNodeWithText("UPI ID").performTextInput("sharma@upi")
        compose.onNodeWithText("Address").performTextInput("MG Road")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onNodeWithText("Phone").performTextInput("9876543210")
        compose.onNodeWithText("Save").assertIsEnabled().performClick()
        compose.onNodeWithText("No transactions yet").assertIsDisplayed()
        started.removeAt(0).close()

        launch()
        assertEquals(listOf("Sharma Stores", "sharma@upi", "9876543210", "MG Road"), screenTexts(compose).take(4))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun dashboardShowsTodaysTotalsAndEveryTransactionNewestFirst() {
        saveStore()
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        listOf("111111111111" to today, "222222222222" to today, "333333333333" to "01-01-2020").forEach { (id, date) ->
            DatabaseHelper(app).insertTransaction(Transaction(amount = "75.25", senderName = "Asha", senderUpi = "",
                transactionId = id, date = date, time = "10:00 AM", status = "SUCCESS", note = ""))
        }
        launch()

        val texts = screenTexts(compose)
        assertEquals(listOf("Today's sales", "₹150.50", "Today's transactions", "2"), texts.dropWhile { it != "Today's sales" }.take(4))
        assertEquals(listOf("Txn ID: 333333333333", "Txn ID: 222222222222", "Txn ID: 111111111111"), texts.filter { it.startsWith("Txn") })
    }

    @Test
    fun settingsAreSavedAndDarkModeRedrawsAtOnce() {
        saveStore()
        launch()
        compose.onNodeWithText("Dark mode").performClick()
        compose.onNodeWithText("Payment sound").assertIsOn().performClick()
        compose.waitForIdle()
        started[0].onActivity { assertEquals(0xFF212121.toInt(), drawWindow(it).getPixel(1, 400)) }
        started.removeAt(0).close()

        launch()
        compose.onNodeWithText("Dark mode").assertIsOn()
        compose.onNodeWithText("Payment sound").assertIsOff()
    }

    @Test
    fun accessButtonOpensListenerSettingsUntilAccessIsGranted() {
        saveStore()
        launch()
        compose.onNodeWithText("Enable payment detection").performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)

        val listener = ComponentName(app, PaymentNotificationService::class.java).flattenToString()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener)
        started[0].moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("Enable payment detection").assertDoesNotExist()
    }

    @Test
    fun paymentWhileOpenShowsAtOnceWithMessageAndTone() {
        saveStore()
        launch()
        postNotification("₹500 received from priya sharma on google pay. UPI Ref 123456789012")
        compose.onNodeWithText("₹500.00").assertIsDisplayed()
        compose.onNodeWithText("Priya Sharma").assertIsDisplayed()
        assertEquals("Received ₹500 from Priya Sharma", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)

        postNotification("₹500 received from priya sharma on google pay. UPI Ref 123456789012")
        compose.waitForIdle()
        assertEquals("Duplicate payment ignored", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Payment sound").performClick()
        postNotification("₹20 received from amit. UPI Ref 100000000001")
        compose.onNodeWithText("₹520.00").assertIsDisplayed()
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }
}
