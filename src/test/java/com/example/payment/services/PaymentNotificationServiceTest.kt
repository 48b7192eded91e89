package com.example.payment.services

import android.app.Application
import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.example.payment.data.DatabaseHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Hands the service a notification as Android does when one is posted. */
fun postNotification(text: String, pkg: String = "com.phonepe.app", postedAt: Long = System.currentTimeMillis()) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val notification = Notification.Builder(app, "payments")
        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentText(text).setWhen(postedAt).build()
    Robolectric.setupService(PaymentNotificationService::class.java)
        .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L))
}

@RunWith(RobolectricTestRunner::class)
class PaymentNotificationServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private fun stored() = DatabaseHelper(app).getAllTransactions()
    private fun broadcasts() = shadowOf(app).broadcastIntents

    @Test
    fun paymentIsStoredAndBroadcast() {
        postNotification("₹500 received from priya sharma on google pay. UPI Ref 123456789012", "com.google.android.apps.nbu.paisa.user")

        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val row = stored().single()
        assertEquals(listOf("500", "Priya Sharma", "123456789012", today, "SUCCESS"),
            listOf(row.amount, row.senderName, row.transactionId, row.date, row.status))
        val intent = broadcasts().single()
        assertEquals("com.example.payment.PAYMENT_RECEIVED", intent.action)
        assertEquals(app.packageName, intent.`package`)
        assertEquals(listOf("500", "Priya Sharma", "123456789012"),
            listOf("amount", "senderName", "transactionId").map { intent.getStringExtra(it) })
    }

    @Test
    fun repeatedReferenceStoresNothingAndSendsDuplicate() {
        postNotification("₹500 received from priya. UPI Ref 123456789012")
        postNotification("₹900 received from amit. UPI Ref 123456789012")
        postNotification("₹30 received from asha", postedAt = 7L)           // no reference: the same notification again
        postNotification("₹30 received from asha", postedAt = 7L)

        assertEquals(listOf("30", "500"), stored().map { it.amount })
        assertEquals(listOf("RECEIVED", "DUPLICATE", "RECEIVED", "DUPLICATE").map { "com.example.payment.PAYMENT_$it" }, broadcasts().map { it.action })
    }

    @Test
    fun onlyPaymentsAreRecorded() {
        postNotification("Your order is on the way")                      // a payment app, but no amount
        postNotification("Sale: ₹99 only today", "com.shop.app")            // an amount, but no receipt words
        postNotification("You paid ₹50 to ravi")                            // a payment app's outgoing payment
        postNotification("Get ₹100 cashback on your first recharge")        // and its offer
        postNotification("Your order was received by our partners", "com.shop.app")  // receipt words, no amount
        assertTrue(stored().isEmpty())
        assertTrue(broadcasts().isEmpty())

        postNotification("priya paid you ₹20, ref 100000000001")                                         // a payment app's own words
        postNotification("Orders 2, Rs 1,50,000 credited to your account, ref 100000000002", "com.bank.app")  // any app with receipt words
        assertEquals(listOf("150000", "20"), stored().map { it.amount })
    }

    @Test
    fun senderAndReferenceAreExtracted() {
        postNotification("ref 100000000003: payment received ₹250 from rahul sharma")
        postNotification("₹75 received from ronald, 100000000001")
        postNotification("₹40 credited by meena 100000000002")
        postNotification("₹30 received, ref 12345678901234")

        val rows = stored().reversed()
        assertEquals(listOf("Rahul Sharma", "Ronald", "Meena", "Customer"), rows.map { it.senderName })
        // A reference that is not 12 digits long is not taken.
        assertEquals(listOf(false, false, false, true), rows.map { it.transactionId.startsWith("TXN") })
    }
}
