/*
 * Keeps the store profile and a few app flags in one private SharedPreferences file. Each setter
 * writes through apply(), which updates the in-memory copy at once and saves to disk in the
 * background. Each getter falls back to a fixed default when its key is absent.
 */
package com.example.payment.data

import android.content.Context
import android.content.SharedPreferences

import com.example.payment.data.models.StoreDetails

class PreferencesHelper(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("SmartPosPrefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_IS_FIRST_TIME = "is_first_time"
        private const val KEY_STORE_NAME = "store_name"
        private const val KEY_UPI_ID = "upi_id"
        private const val KEY_PHONE = "phone"
        private const val KEY_ADDRESS = "address"
        private const val KEY_LOGO_URI = "logo_uri"
        private const val KEY_PAYMENT_SOUND = "payment_sound"
        private const val KEY_DARK_MODE = "dark_mode"
    }

    /**
     * Returns true until setFirstTime(false) is called, because an unset key defaults to true.
     */
    fun isFirstTime(): Boolean {
        return prefs.getBoolean(KEY_IS_FIRST_TIME, true)
    }

    fun setFirstTime(value: Boolean) {
        prefs.edit().putBoolean(KEY_IS_FIRST_TIME, value).apply()
    }

    fun saveStoreDetails(details: StoreDetails) {
        val editor = prefs.edit()
        editor.putString(KEY_STORE_NAME, details.name)
        editor.putString(KEY_UPI_ID, details.upiId)
        editor.putString(KEY_PHONE, details.phone)
        editor.putString(KEY_ADDRESS, details.address)
        // A null logoUri removes any previously saved logo rather than storing null.
        editor.putString(KEY_LOGO_URI, details.logoUri)
        editor.apply()
    }

    fun getStoreDetails(): StoreDetails? {
        val name = prefs.getString(KEY_STORE_NAME, null)
        val upiId = prefs.getString(KEY_UPI_ID, null)
        val phone = prefs.getString(KEY_PHONE, null)
        val address = prefs.getString(KEY_ADDRESS, null)
        val logoUri = prefs.getString(KEY_LOGO_URI, null)

        // Returns null unless all four required fields have been saved; the logo stays optional.
        if (name != null && upiId != null && phone != null && address != null) {
            return StoreDetails(name, upiId, phone, address, logoUri)
        }
        return null
    }

    /**
     * Payment sound defaults to on, and dark mode to off, when never set.
     */
    fun isPaymentSoundEnabled(): Boolean {
        return prefs.getBoolean(KEY_PAYMENT_SOUND, true)
    }

    fun setPaymentSoundEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_PAYMENT_SOUND, value).apply()
    }

    fun isDarkModeEnabled(): Boolean {
        return prefs.getBoolean(KEY_DARK_MODE, false)
    }

    fun setDarkModeEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_MODE, value).apply()
    }
}
