/*
 * Holds a store's settings and payment transactions for the UI, exposing each as a read-only
 * StateFlow backed by a private mutable one. Store details and the dark-mode flag come from
 * preferences, while transactions and today's totals come from the database. Construction loads
 * both sources. Saving details or inserting a transaction writes to storage first, then refreshes
 * the matching flows.
 */
package com.example.payment.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.payment.data.DatabaseHelper
import com.example.payment.data.PreferencesHelper
import com.example.payment.data.models.StoreDetails
import com.example.payment.data.models.Transaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val dbHelper = DatabaseHelper(application)
    val prefsHelper = PreferencesHelper(application)
    
    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions: StateFlow<List<Transaction>> = _transactions

    private val _storeDetails = MutableStateFlow<StoreDetails?>(null)
    val storeDetails: StateFlow<StoreDetails?> = _storeDetails

    private val _todaySales = MutableStateFlow<Double>(0.0)
    val todaySales: StateFlow<Double> = _todaySales

    private val _todayTransactionsCount = MutableStateFlow<Int>(0)
    val todayTransactionsCount: StateFlow<Int> = _todayTransactionsCount

    /**
     * Seeded from preferences at construction; toggleDarkMode writes both, so they stay in step.
     */
    private val _isDarkMode = MutableStateFlow<Boolean>(prefsHelper.isDarkModeEnabled())
    val isDarkMode: StateFlow<Boolean> = _isDarkMode

    init {
        loadStoreDetails()
        loadTransactions()
    }

    fun toggleDarkMode(enabled: Boolean) {
        prefsHelper.setDarkModeEnabled(enabled)
        _isDarkMode.value = enabled
    }

    private fun loadStoreDetails() {
        _storeDetails.value = prefsHelper.getStoreDetails()
    }

    fun saveStoreDetails(name: String, upiId: String, phone: String, address: String, logoUri: String?) {
        val details = StoreDetails(name, upiId, phone, address, logoUri)
        prefsHelper.saveStoreDetails(details)
        // Saving details also clears the first-time flag before observers see the new details.
        prefsHelper.setFirstTime(false)
        _storeDetails.value = details
    }

    fun loadTransactions() {
        viewModelScope.launch {
            // The three flows are set one after another, so observers may briefly see the new list
            // alongside the old totals.
            _transactions.value = dbHelper.getAllTransactions()
            // Today's sales and count are looked up by this dd-MM-yyyy string of the current date.
            val todayStr = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
            _todaySales.value = dbHelper.getTodaySalesAmount(todayStr)
            _todayTransactionsCount.value = dbHelper.getTodayTransactionCount(todayStr)
        }
    }

    fun insertTransaction(transaction: Transaction) {
        viewModelScope.launch {
            // When the insert reports failure, nothing is reloaded and every flow keeps its
            // previous value.
            val success = dbHelper.insertTransaction(transaction)
            if (success) {
                loadTransactions()
            }
        }
    }
}
