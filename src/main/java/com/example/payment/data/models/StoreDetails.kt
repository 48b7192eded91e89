/*
 * Holds the store profile that PreferencesHelper saves and reads; only logoUri may be absent.
 */
package com.example.payment.data.models

data class StoreDetails(
    val name: String,
    val upiId: String,
    val phone: String,
    val address: String,
    val logoUri: String? = null
)
