package com.example.payment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.example.payment.ui.DashboardScreen
import com.example.payment.ui.StoreSetupScreen
import com.example.payment.ui.theme.PaymentTheme
import com.example.payment.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()
    private lateinit var toneGenerator: ToneGenerator

    // Hears what PaymentNotificationService sends to this package while the app is open.
    private val paymentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.example.payment.PAYMENT_DUPLICATE") {
                Toast.makeText(context, "Duplicate payment ignored", Toast.LENGTH_SHORT).show()
                return
            }
            viewModel.loadTransactions()
            val amount = intent.getStringExtra("amount")
            val sender = intent.getStringExtra("senderName")
            Toast.makeText(context, "Received ₹$amount from $sender", Toast.LENGTH_LONG).show()
            if (viewModel.prefsHelper.isPaymentSoundEnabled()) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 300)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
        val filter = IntentFilter("com.example.payment.PAYMENT_RECEIVED")
        filter.addAction("com.example.payment.PAYMENT_DUPLICATE")
        ContextCompat.registerReceiver(this, paymentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        setContent {
            val isDarkMode by viewModel.isDarkMode.collectAsState()
            val storeDetails by viewModel.storeDetails.collectAsState()
            PaymentTheme(darkTheme = isDarkMode) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    val details = storeDetails
                    if (details == null) StoreSetupScreen(viewModel) else DashboardScreen(viewModel, details)
                }
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(paymentReceiver)
        toneGenerator.release()
        super.onDestroy()
    }
}
