/*
 * Watches every posted notification, joins its title, text, big text and ticker into one lowercase
 * string, and treats it as an incoming payment when it holds a currency-tagged amount plus receipt
 * wording. The matching text is parsed into amount, sender and reference, stored as a Transaction
 * through DatabaseHelper, and the insert result picks which broadcast goes out. The only shared
 * state is the fixed package list and the amount regex, which both methods reuse.
 */
package com.example.payment.services

import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import com.example.payment.data.DatabaseHelper
import com.example.payment.data.models.Transaction
import java.util.Locale
import java.util.regex.Pattern

class PaymentNotificationService : NotificationListenerService() {

    /**
     * Notifications from these packages also count as receipts when they say "paid you"; any other
     * package needs a receipt keyword.
     */
    private val supportedApps = listOf(
        "com.google.android.apps.nbu.paisa.user", // Google Pay
        "com.google.android.apps.nbu.paisa.merchant",
        "com.phonepe.app", // PhonePe
        "com.phonepe.app.business",
        "net.one97.paytm", // Paytm
        "com.paytm.business",
        "in.org.npci.upiapp", // BHIM
        "com.bharatpe.app", // BharatPe
        "com.dream11.mumbai.paisa.merchant"
    )

    // Simple regex for amount: a currency word, then digits, with or without thousands separators
    private val amountPattern = Pattern.compile("(?:₹|\\brs\\.?|\\binr)\\s*(\\d+(?:,\\d+)*(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE)

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        sbn?.let {
            val packageName = it.packageName ?: return
            
            val isRecognizedApp = supportedApps.contains(packageName)
            
            // Get notification content
            val extras = it.notification.extras
            val title = extras.getCharSequence("android.title")?.toString() ?: ""
            val text = extras.getCharSequence("android.text")?.toString() ?: ""
            val bigText = extras.getCharSequence("android.bigText")?.toString() ?: ""
            val tickerText = it.notification.tickerText?.toString() ?: ""
            
            // Lowercasing lets the plain keyword checks and the lowercase-only sender patterns
            // match, and the spaces keep adjacent fields from running together; missing fields add
            // only blanks.
            val fullText = "$title $text $bigText $tickerText".lowercase(Locale.getDefault())
            
            Log.d("Notify", "Received notification from $packageName")

            // Check if it matches our "Receive" patterns
            // 1. If it's a known app, it needs an amount and a "receipt" keyword or "paid you",
            //    since its outgoing payments and offers carry amounts too
            // 2. If it's ANY app, it needs an amount and a "receipt" keyword
            
            val isPotentialReceipt = fullText.contains("received") || 
                                   fullText.contains("credited") || 
                                   fullText.contains("payment of")
            // This only tests for an amount; processPaymentNotification runs the same pattern
            // again to read it.
            val hasAmount = amountPattern.matcher(fullText).find()

            // For example, "ab paid you ₹50" is processed from com.phonepe.app but ignored from an
            // unlisted package, which would also need "received", "credited" or "payment of".
            if (isRecognizedApp && (isPotentialReceipt || fullText.contains("paid you")) && hasAmount) {
                // The notification's own timestamp is passed on as the fallback reference.
                processPaymentNotification(fullText, it.notification.`when`)
            } else if (isPotentialReceipt && hasAmount) {
                  // Process generic notification
                  processPaymentNotification(fullText, it.notification.`when`)
            }
        }
    }

    private fun processPaymentNotification(text: String, postedAt: Long) {
        val matcher = amountPattern.matcher(text)
        
        var amount = "0"
        if (matcher.find()) {
            // Group 1 holds only the number, so "₹1,250.50" becomes "1250.50"; with no match the
            // amount stays "0".
            amount = matcher.group(1)?.replace(",", "") ?: "0"
        }
        
        // Try to extract sender
        // Patterns: "received from <name>", "from <name> on", "credited rs 50 from <name>"
        var sender = "Customer"
        // The name is captured lazily and stops before " on", " using", " rs", any non-letter such
        // as "₹" or a digit, or the end, so "received ₹50 from ab cd on upi" gives "ab cd".
        val senderPattern = Pattern.compile("from\\s+([a-z\\s]+?)(?=\\s+(?:on|using|rs)\\b|[^a-z\\s]|$)")
        val senderMatcher = senderPattern.matcher(text)
         if (senderMatcher.find()) {
             val rawName = senderMatcher.group(1)?.trim() ?: ""
             // Basic cleanup
             if (rawName.isNotBlank() && rawName != "upi") {
                 // Each space-separated word gets a capital first letter, "ab cd" becoming "Ab
                 // Cd"; a bare "upi" is rejected and leaves "Customer".
                 sender = rawName.split(" ").joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
             }
         } else {
             // Try looking for "by [sender]"
             val byPattern = Pattern.compile("by\\s+([a-z\\s]+)")
             // This fallback runs only when no "from" match exists and is greedy, taking every
             // letter and space up to the first other character.
             val byMatcher = byPattern.matcher(text)
             if (byMatcher.find()) {
                 val rawName = byMatcher.group(1)?.trim() ?: ""
                 if (rawName.isNotBlank()) sender = rawName.split(" ").joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
             }
         }

        // Try to extract UPI Ref ID (often 12 digits); else the notification's own time, the same when it is posted again
        var refId = "TXN$postedAt"
        // Word boundaries make only a standalone run of exactly 12 digits match; a 13-digit run is
        // skipped, leaving "TXN" plus the timestamp.
        val refPattern = Pattern.compile("\\b(\\d{12})\\b")
        val refMatcher = refPattern.matcher(text)
        if (refMatcher.find()) {
            refId = refMatcher.group(1) ?: refId
        }
        
        // Date and time record when this code runs, not the notification's timestamp, formatted in
        // the default locale with a 12-hour clock and am/pm marker.
        val currentTime = java.util.Locale.getDefault().let { java.text.SimpleDateFormat("hh:mm a", it).format(java.util.Date()) }
        val currentDate = java.util.Locale.getDefault().let { java.text.SimpleDateFormat("dd-MM-yyyy", it).format(java.util.Date()) }

        val transaction = Transaction(
            amount = amount,
            senderName = sender,
            transactionId = refId,
            date = currentDate,
            time = currentTime,
            status = "SUCCESS",
            senderUpi = "Unknown UPI",
            note = "Auto Detect"
        )
        
        // Save to Database
        val dbHelper = DatabaseHelper(this)
        // A false result is treated as a duplicate and gets the duplicate broadcast instead.
        val isNew = dbHelper.insertTransaction(transaction)
        
        // Notify UI via Broadcast
        if (isNew) {
            val intent = Intent("com.example.payment.PAYMENT_RECEIVED")
            // Here packageName is this service's own package, not the notification's, so only
            // receivers inside this app get the broadcast.
            intent.setPackage(packageName)
            intent.putExtra("amount", amount)
            intent.putExtra("senderName", sender)
            intent.putExtra("transactionId", refId)
            sendBroadcast(intent)
        } else {
             // The duplicate broadcast carries no extras, only the action.
             val intent = Intent("com.example.payment.PAYMENT_DUPLICATE")
             intent.setPackage(packageName)
             sendBroadcast(intent)
        }
    }
}
