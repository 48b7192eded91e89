package com.example.payment.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.payment.data.models.Transaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())

    private fun payment(id: String, amount: String, date: String = today, status: String = "SUCCESS") =
        Transaction(amount = amount, senderName = "Asha", senderUpi = "asha@upi", transactionId = id,
            date = date, time = "10:00 AM", status = status, note = "")

    @Test
    fun insertedTransactionReachesListAndTodaysTotalsOnce() {
        val viewModel = MainViewModel(ApplicationProvider.getApplicationContext())
        viewModel.insertTransaction(payment("111122223333", "12.50"))
        viewModel.insertTransaction(payment("111122223333", "99"))
        // Only today's SUCCESS rows count towards the totals.
        viewModel.insertTransaction(payment("444455556666", "7.50", status = "FAILED"))
        viewModel.insertTransaction(payment("777788889999", "5", date = "01-01-2020"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("777788889999", "444455556666", "111122223333"), viewModel.transactions.value.map { it.transactionId })
        assertEquals(12.5, viewModel.todaySales.value, 0.0)
        assertEquals(1, viewModel.todayTransactionsCount.value)
    }
}
