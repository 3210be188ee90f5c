/*
 * One-row summary over all stored rows: the customer count, the credits whose status isn't paid,
 * and total owing. Total owing is all credit amounts less all payments, and each sum defaults to 0
 * on an empty table.
 */
package com.example.droidfx.miwallet.data;

import androidx.room.Dao;
import androidx.room.Query;

import com.example.droidfx.miwallet.classes.DashboardRow;

@Dao
public interface DashboardDao {
    @Query("SELECT (SELECT COUNT(*) FROM customers) AS customers,"
            + " (SELECT COUNT(*) FROM credits WHERE status != 'paid') AS openCredits,"
            + " IFNULL((SELECT SUM(amount) FROM credits), 0)"
            + " - IFNULL((SELECT SUM(amountPaid) FROM payments), 0) AS totalOwing")
    DashboardRow getDashboard();
}
