/*
 * Room access to the credits table: per-user reads and deletes, the unpaid credits of a customer
 * in the order a payment settles them, and a per-credit ledger joined with its payments.
 */
package com.example.droidfx.miwallet.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.droidfx.miwallet.classes.CreditLedgerRow;

import java.util.List;

@Dao
public interface CreditDao {
    @Insert
    void insert(CreditEntity credit);

    @Query("SELECT * FROM credits WHERE userUuid = :userUuid")
    List<CreditEntity> getByUser(String userUuid);

    @Query("DELETE FROM credits WHERE userUuid = :userUuid")
    void deleteByUser(String userUuid);

    /** Every credit not yet paid, oldest first: the order a payment settles them. */
    @Query("SELECT * FROM credits WHERE customerUuid = :customerUuid AND status != 'paid'"
            + " ORDER BY createdAt, rowid")
    List<CreditEntity> getUnpaidCredits(String customerUuid);

    /**
     * Changes only the status; payment rows and the sums computed from them are left as they were.
     */
    @Query("UPDATE credits SET status = 'paid' WHERE uuid = :uuid")
    void markPaid(String uuid);

    /**
     * The LEFT JOIN keeps credits that have no payments, and IFNULL turns their NULL sum into 0,
     * so a 300 credit with no payments gives paid 0 and balance 300. GROUP BY cr.uuid gives one
     * row per credit, newest first, with rowid breaking ties on createdAt.
     */
    @Query("SELECT cr.uuid AS creditUuid, cr.description, cr.amount,"
            + " IFNULL(SUM(p.amountPaid), 0) AS paid,"
            + " cr.amount - IFNULL(SUM(p.amountPaid), 0) AS balance, cr.createdAt"
            + " FROM credits cr LEFT JOIN payments p ON p.creditUuid = cr.uuid"
            + " WHERE cr.customerUuid = :customerUuid GROUP BY cr.uuid"
            + " ORDER BY cr.createdAt DESC, cr.rowid DESC")
    List<CreditLedgerRow> getCustomerLedger(String customerUuid);
}
