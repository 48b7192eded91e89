/*
 * One stored payment row; id defaults to 0, and the database assigns the real id on insert.
 */
package com.example.payment.data.models

data class Transaction(
    val id: Long = 0,
    val amount: String,
    val senderName: String,
    val senderUpi: String,
    val transactionId: String,
    val date: String,
    val time: String,
    val status: String,
    val note: String
)
