/*
 * Stores payment transactions in a local SQLite table and answers the queries built on it. The
 * open-helper base creates the table on first open and rebuilds it when the version rises. Each
 * public method opens the database, runs one statement or query, and closes it. Inserts are
 * deduplicated by transactionId, and reads either map rows back into Transaction objects, newest
 * first, or reduce one date's successful rows to a sum or a count.
 */
package com.example.payment.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.example.payment.data.models.Transaction

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * These names are shared by the schema, the inserts and the queries; an existing database
     * keeps its old columns unless DATABASE_VERSION is raised.
     */
    companion object {
        private const val DATABASE_NAME = "SmartPosDB"
        private const val DATABASE_VERSION = 1
        private const val TABLE_TRANSACTIONS = "transactions"

        private const val KEY_ID = "id"
        private const val KEY_AMOUNT = "amount"
        private const val KEY_SENDER_NAME = "sender_name"
        private const val KEY_SENDER_UPI = "sender_upi"
        private const val KEY_TRANSACTION_ID = "transaction_id"
        private const val KEY_DATE = "date"
        private const val KEY_TIME = "time"
        private const val KEY_STATUS = "status"
        private const val KEY_NOTE = "note"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Amounts are stored as TEXT, UNIQUE makes the database itself refuse a repeated
        // transaction_id, and AUTOINCREMENT keeps ids rising, so ordering by id follows insert
        // order.
        val createTransactionsTable = ("CREATE TABLE " + TABLE_TRANSACTIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_AMOUNT + " TEXT,"
                + KEY_SENDER_NAME + " TEXT,"
                + KEY_SENDER_UPI + " TEXT,"
                + KEY_TRANSACTION_ID + " TEXT UNIQUE,"
                + KEY_DATE + " TEXT,"
                + KEY_TIME + " TEXT,"
                + KEY_STATUS + " TEXT,"
                + KEY_NOTE + " TEXT" + ")")
        db.execSQL(createTransactionsTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version bump discards every stored transaction and recreates an empty table, with no
        // data migration.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_TRANSACTIONS")
        onCreate(db)
    }

    // Insert Transaction
    fun insertTransaction(transaction: Transaction): Boolean {
        val db = this.writableDatabase

        // Check for duplicate transactionId
        val cursor = db.rawQuery("SELECT * FROM $TABLE_TRANSACTIONS WHERE $KEY_TRANSACTION_ID = ?", arrayOf(transaction.transactionId))
        // A row with the same transactionId already exists, so this returns false without
        // inserting, closing the cursor first.
        if (cursor.count > 0) {
            cursor.close()
            return false // Duplicate found, do not insert
        }
        cursor.close()

        // The id column is left out, so the Transaction's id is ignored and the database assigns
        // the next one.
        val values = ContentValues()
        values.put(KEY_AMOUNT, transaction.amount)
        values.put(KEY_SENDER_NAME, transaction.senderName)
        values.put(KEY_SENDER_UPI, transaction.senderUpi)
        values.put(KEY_TRANSACTION_ID, transaction.transactionId)
        values.put(KEY_DATE, transaction.date)
        values.put(KEY_TIME, transaction.time)
        values.put(KEY_STATUS, transaction.status)
        values.put(KEY_NOTE, transaction.note)

        val result = db.insert(TABLE_TRANSACTIONS, null, values)
        db.close()
        // insert returns the new row id, or -1 when it fails, for example on a UNIQUE conflict.
        return result != -1L
    }

    // Fetch All Transactions (Descending ID order)
    fun getAllTransactions(): List<Transaction> {
        val transactionsList = mutableListOf<Transaction>()
        val selectQuery = "SELECT * FROM $TABLE_TRANSACTIONS ORDER BY $KEY_ID DESC"
        val db = this.readableDatabase
        val cursor: Cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws if a column is missing, so the model and the schema
                // must stay in step.
                val transaction = Transaction(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
                    amount = cursor.getString(cursor.getColumnIndexOrThrow(KEY_AMOUNT)),
                    senderName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SENDER_NAME)),
                    senderUpi = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SENDER_UPI)),
                    transactionId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSACTION_ID)),
                    date = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE)),
                    time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)),
                    status = cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)),
                    note = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE))
                )
                transactionsList.add(transaction)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return transactionsList
    }

    // Fetch Today's Sales Amount
    fun getTodaySalesAmount(currentDate: String): Double {
        var grossSales = 0.0
        val db = this.readableDatabase
        // Strict status filter: match "SUCCESS" status only
        val cursor = db.rawQuery("SELECT SUM($KEY_AMOUNT) FROM $TABLE_TRANSACTIONS WHERE $KEY_DATE = ? AND $KEY_STATUS = 'SUCCESS'", arrayOf(currentDate))
        if (cursor.moveToFirst()) {
            grossSales = cursor.getDouble(0)
        }
        cursor.close()
        db.close()
        return grossSales
    }

    // Fetch Today's Successful Transaction Count
    fun getTodayTransactionCount(currentDate: String): Int {
        var count = 0
        val db = this.readableDatabase
        // This uses the same date and status filter as the sales total, so both figures describe
        // the same rows.
        val cursor = db.rawQuery("SELECT COUNT(*) FROM $TABLE_TRANSACTIONS WHERE $KEY_DATE = ? AND $KEY_STATUS = 'SUCCESS'", arrayOf(currentDate))
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0)
        }
        cursor.close()
        db.close()
        return count
    }
}
